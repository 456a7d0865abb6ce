/*
 * Base dialog that remembers its Activity and a LayoutInflater so subclasses can inflate their
 * views and size the window. A subclass inflates its layout with inflater and passes it to
 * InitTransDialog. That method sets the content view and, when an activity is present, applies the
 * window animation and anchors the dialog full-width at the bottom of the screen. hideSoftInput
 * uses the activity's input method service.
 */
package com.daldelin.ypos.usdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class BaseDialog extends Dialog {
	public Activity activity;
	public LayoutInflater inflater;

	public BaseDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		inflater = getLayoutInflater();
	}
	
	/**
	 * 
	 * 隐藏软键盘
	 * 
	 */
	public void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
		 .getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		 
	 	}
	/**
	 * Returning false leaves every key event unconsumed, so the view's default key handling still
	 * runs.
	 */
	public class NumberInputListener implements View.OnKeyListener {
		/**
		 * onKey 键盘响应事件
		 */
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}
	}
	/**
	 * Only a false cancelable is applied; passing true keeps the Dialog default.
	 */
	public  void InitTransDialog(View view,int animationId,boolean cancelable){
		setContentView(view);
		
		if(!cancelable)
			setCancelable(cancelable);
		
		// Without an activity only the content view is set, and the animation and bottom placement
		// are skipped.
		if(activity == null){
			 return ;
		 }
		
		 Window dialogWindow = getWindow();
		 dialogWindow.setWindowAnimations(animationId);
		 Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		 WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		 
		 Point point = new Point();
		 defaultDisplay.getSize(point);   //计算屏幕的尺寸  
		 // The width comes from the display size in pixels, so the dialog spans the full screen
		 // width.
		 lp.width = point.x; 
		 lp.gravity= Gravity.BOTTOM;
		 dialogWindow.setAttributes(lp);
		 	
	}
}
