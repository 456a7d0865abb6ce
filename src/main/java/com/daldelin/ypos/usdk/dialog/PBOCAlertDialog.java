/*
 * Confirmation dialog with cancel and confirm buttons from pboc_alert_dialog. onCreate sets the
 * layout, stretches the window to full width and only then calls initView, because findViewById
 * searches the content view. Confirm dismisses the dialog and starts SigninActivity, while cancel
 * only dismisses it.
 */
package com.daldelin.ypos.usdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.SigninActivity;

public class PBOCAlertDialog extends Dialog implements android.view.View.OnClickListener{
	private static String TAG = "PBOCAlertDialog";
	private Context mContext;
	private Button btn_cancle,btn_confirm;


	public PBOCAlertDialog(Context context) {
		super(context);
		mContext = context;
	}
	public PBOCAlertDialog(Context context, int theme){
		super(context, theme);
		mContext = context;
		
	}
	/**
	 * Must run after setContentView; before that the buttons are not found.
	 */
	public void initView(){
		btn_cancle = (Button)findViewById(R.id.cancel);
		btn_confirm = (Button)findViewById(R.id.confirm);
		
		btn_cancle.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			dismiss();
			Intent in = new Intent(mContext, SigninActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(in);
			break;

		case R.id.cancel:
			dismiss();
			
			break;
		}
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pboc_alert_dialog);
		Window window = getWindow();
		// Full width, with the height fitted to the content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initView();
	}

}
