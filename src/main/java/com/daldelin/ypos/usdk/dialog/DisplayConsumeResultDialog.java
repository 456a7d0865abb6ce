/*
 * Bottom sheet dialog that shows one ConsumeResult's number, batch, amount and date-time. The
 * constructor inflates dialog_consume_result, keeps references to its text views and hands the
 * view to InitTransDialog as cancelable. setConsumeResult must be called before show(), because
 * show() copies the stored result into the text views just before displaying. Tapping the viewBack
 * layout dismisses the dialog.
 */
package com.daldelin.ypos.usdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.status.ConsumeResult;

public class DisplayConsumeResultDialog extends BaseDialog{
	private TextView txt_transNO,txt_transBatch,txt_transDateTime,txt_transAmt;
	private ConsumeResult consumeResult;
	public DisplayConsumeResultDialog(Activity activity, int theme,int animationId) {
		super(activity, theme);
		initDialog(animationId);
	}

	private void initDialog(int animationId){
		
		View dialogView = inflater.inflate(R.layout.dialog_consume_result, null);
		txt_transNO = (TextView) dialogView.findViewById(R.id.txt_transNO);
		txt_transBatch = (TextView) dialogView.findViewById(R.id.txt_transBatch);
		txt_transDateTime = (TextView) dialogView.findViewById(R.id.txt_transDateTime);
		txt_transAmt = (TextView) dialogView.findViewById(R.id.txt_transAmt);
	
		 LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.viewBack);
		 
		 InitTransDialog(dialogView, animationId, true);
		 
		 // The whole viewBack area acts as a close button and routes through displayCancel.
		 linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayCancel();
			}
		});
	}
	public void displayCancel(){
		dismiss();
	}
	public void setConsumeResult(ConsumeResult result){
		this.consumeResult = result;
	}
	@Override
	public void show() {
		txt_transNO.setText(consumeResult.getTrans_NO());
		txt_transBatch.setText(consumeResult.getTrans_Batch());
		// String.valueOf converts the amount getter's result to text, whatever its type.
		txt_transAmt.setText(String.valueOf(consumeResult.getTrans_Amount()));
		// Date and time are joined with one space, as in "20240101 120000" for those two strings.
		txt_transDateTime.setText(consumeResult.getTrans_Date()+" "+consumeResult.getTrans_Time());
		super.show();
	}
	
	
}
