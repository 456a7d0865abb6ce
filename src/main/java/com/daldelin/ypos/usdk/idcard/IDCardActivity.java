/*
 * Screen that powers the reader up through SDKManager, searches for a card with PiccReader, then
 * sends user-typed hex commands through IDCard and shows the hex reply. onCreate wires the buttons
 * and a main-thread Handler and starts init. open waits briefly for init and starts a 5000 ms
 * search. The search callback sets isOpened, which gates the read button, and it reaches the UI
 * only through mHandler messages.
 */
package com.daldelin.ypos.usdk.idcard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.ypos.usdk.R;

public class IDCardActivity extends Activity {
	/**
	 * Codes for mHandler: refresh the reply text, announce a found card, announce a search
	 * time-out.
	 */
	public static final int MSG_FRESH=106;
	public static final int CARD_FOUND=108;
	public static final int TIME_OUT=109;
	
	private boolean isOpened=false;
	private boolean isInit=false;
	public final String TAG="zzytypeBDemo";
	public Handler mHandler = null;
	public String mRespStr=null;	
	public IDCard card;
	public Button mButtonscan;
	public Button mButtonclose;
	public Button mButtonrd;
	public TextView mTextView;

	public EditText mValueET;
	public PiccReader mPiccReader;
	private void showToast(String val){
		Toast.makeText(IDCardActivity.this,val , Toast.LENGTH_SHORT).show();
	}
	public boolean close() {
		boolean res = false;
		if (mPiccReader != null) {
			try {
				mPiccReader.stop();
				res = true;				
			} catch (Exception e) {
			}
			mPiccReader=null;
		}
		return res;
	}	
	public boolean hasOpen() {
		try{
			return isOpened;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;

	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_main);
		mButtonscan = (Button) findViewById(R.id.button_open);
		mButtonscan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open();
			}
		});
		mValueET = (EditText) findViewById(R.id.inputarr);

		mButtonrd= (Button) findViewById(R.id.button_read);
		mButtonrd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextView.setText(R.string.display_cardid);
				// isOpened is set only by the search callback after a type 2 result, so reading
				// before that just shows a toast.
				if(isOpened){
					if(card!=null){
						String str=mValueET.getText().toString();
						if("".equals(str)){
							showToast("array empty");
							return;
						}
						byte[] iarr;
						try {
							// An odd-length input loses its last digit inside hexStr2Bytes, and a
							// non-hex digit raises NumberFormatException from Byte.decode.
							iarr=NumberUtil.hexStr2Bytes(str);
						} catch (NumberFormatException e) {
							showToast("array not hex");
							return;
						}
						byte[] barr=card.transmitID(iarr);	
						// A null or empty reply leaves mRespStr null, so MSG_FRESH clears the text
						// view.
						mRespStr=null;
						if(barr!=null&&barr.length!=0){
							mRespStr=NumberUtil.byte2HexStr(barr);
						}
						Message msg=new Message();
						msg.what=IDCardActivity.MSG_FRESH;
						mHandler.sendMessage(msg);					
					}					
				}else{
					showToast("Card not opened");
				}					
			}
		});		
		
		mTextView= (TextView) findViewById(R.id.tv_dis);
		
	
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					// 展示数据
					case MSG_FRESH:
						mTextView.setText(mRespStr);
						break;
					case CARD_FOUND:
						showToast("Card found");
						break;
					case TIME_OUT:
						showToast("time out");
						break;
					}
				}
			};
		}
		
		SDKManager.init(this,new SDKManagerCallback(){
			@Override
			public void onFinish() {
				isInit=true;
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return true;
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any running search before SDKManager.deinit powers the device down.
		close();
		isOpened=false;
		SDKManager.deinit(this);
		isOpened=false;
		isInit=false;
	}  
	public boolean open() {
		// If init has not finished, waits 200 ms once and returns false if it still has not.
		if (isInit==false) {	
			SystemClock.sleep(200);
		}
		if(isInit==false){
			return false;
		}
		try{
		mPiccReader = PiccReader.getInstance();	
		// The callback runs off the main thread, so UI work goes through mHandler.
		mPiccReader.startSearchCard(5000,new PiccReaderCallback(){
			//寻卡结果
			@Override
			public void onSearchResult(int result, int cardtype) {
				// Result 0 with type 2 marks the card usable and stops the search. Result 1 with
				// type 0 is the time-out path. Any other pair only clears isOpened.
				if(result==0&&cardtype==2){
					card=IDCard.getInstance();
					Message msg=new Message();
					msg.what=CARD_FOUND;
					mHandler.sendMessage(msg);
					if(card!=null){
						isOpened=true;
						close();
						return;
					}
					close();
				} else if (result == 1 && cardtype == 0){
					Message msg = new Message();
					msg.what = TIME_OUT;
					mHandler.sendMessage(msg);
					isOpened = false;
					close();
					return;
				}
				isOpened=false;
			}
			
		});
		}catch(Throwable e){
			e.printStackTrace();
		}
		return true;
	}	
}
