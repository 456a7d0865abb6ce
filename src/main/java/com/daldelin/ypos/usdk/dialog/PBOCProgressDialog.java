/*
 * Loading dialog that shows progress_dialog at full screen width with a frame-animated spinner.
 * onCreate sets the layout and window size. The spinner's AnimationDrawable is started from
 * onWindowFocusChanged rather than from onCreate.
 */
package com.daldelin.ypos.usdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.ypos.usdk.R;

/**
 * 加载等待动画
 *
 */
public class PBOCProgressDialog extends Dialog{
	private Context mContext;
	private  TextView text;

	public PBOCProgressDialog(Context context) {
		super(context);		
	}
	public PBOCProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
			text = (TextView) findViewById(R.id.message);
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);		
		Window window = getWindow();
		// Full width, with the height fitted to the content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Runs on every focus change, whether focus is gained or lost, and calls start on the
	 * spinner's background animation each time.
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
               

           ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
           AnimationDrawable spinner = (AnimationDrawable)
       imageView.getBackground();
           spinner.start();
         
    }	

}
