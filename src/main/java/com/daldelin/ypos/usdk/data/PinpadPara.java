/*
 * Implements the pinpad AIDL service around a PinPadDialog. setPinLengthLimit fixes the keypad's
 * digit limit, setOnPinInputListener opens a dialog on its own looper thread, and sendKey forwards
 * a key code to whichever dialog last registered itself; most of the other methods return fixed
 * values.
 */
package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.aidl.AidlOnPinInputListener;
import com.daldelin.ypos.usdk.aidl.AidlPinpad;
import com.daldelin.ypos.usdk.pinpad.PinpadErrorCode;

public class PinpadPara extends AidlPinpad.Stub {

	private String TAG = "PinpadPara";
	private Context mContext;
	private AidlOnPinInputListener mListener;
	private PinPadDialog selectDialog;
	/**
	 * Static so that a dialog can register itself from initView without a reference to this
	 * service; it holds only the latest dialog.
	 */
	public static SendKeyToPinPadListener mSendKeyToPinPadListener;

	public PinpadPara(Context context) {
		mContext = context;
	}

	@Override
	public boolean loadWorkKey(int keyType, int key, String keyValue,
			String checkData, int encType) throws RemoteException {
		return true;
	}

	@Override
	public boolean resetMWKey(int KeyType) throws RemoteException {
		return false;
	}

	@Override
	public byte[] getRandom() throws RemoteException {
		return null;
	}

	@Override
	public String getCipherSN(int nTPK, byte[] cBuffers)
			throws RemoteException {
		return null;
	}

	@Override
	public boolean loadTKKey(int keyType, String keyValue)
			throws RemoteException {
		return false;
	}

	/**
	 * Takes the larger of the first two bytes as MAX_PIN, so their order does not matter: {6, 4}
	 * and {4, 6} both give 6. Call it before digits are typed, because the dialog checks the limit
	 * on each press.
	 */
	@Override
	public void setPinLengthLimit(byte[] pinLimit) throws RemoteException {
		int len1 = pinLimit[0];
		int len2 = pinLimit[1];
		if(len1 > len2){
			PinPadDialog.MAX_PIN = len1;
		}else{
			PinPadDialog.MAX_PIN = len2;
		}
	}

	/**
	 * Each call starts a new thread that prepares a Looper, builds and shows the dialog as a
	 * system alert at the bottom of the screen, and then loops to deliver its events.
	 */
	@Override
	public void setOnPinInputListener(final AidlOnPinInputListener listener)
			throws RemoteException {
		mListener = listener;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				selectDialog = new PinPadDialog(mContext, R.style.common_dialog, mListener);
				Window dialogWindow = selectDialog.getWindow();
	        	selectDialog.setCanceledOnTouchOutside(true);
	        	dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        	dialogWindow.setGravity(Gravity.BOTTOM);
	        	// this thread's looper ends with its keypad
	        	selectDialog.setOnDismissListener(dialog -> Looper.myLooper().quit());
	        	selectDialog.show();
				// Blocks until the dismiss listener quits this looper, which ends the thread.
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void inputOnlinePin(String yspan) throws RemoteException {
	}

	@Override
	public void inputOfflinePin() throws RemoteException {
		
	}

	@Override
	public byte[] encryptData(int nKeyIndex, int nMode, byte[] input)
			throws RemoteException {
		return null;
	}

	@Override
	public byte[] decryptData(int nKeyIndex, int nMode, byte[] input)
			throws RemoteException {
		return null;
	}

	@Override
	public String encryptMagTrack(int nMode, String track)
			throws RemoteException {
		return null;
	}

	@Override
	public boolean format() throws RemoteException {
		return false;
	}

	@Override
	public String getErrorDescription(int nError) throws RemoteException {
		return PinpadErrorCode.getErrorDescription(nError);
	}

	@Override
	public int getLastError() throws RemoteException {
		return 0;
	}

	@Override
	public String calcMAC(int keyIndex, String message) throws RemoteException {
		return null;
	}

	@Override
	public boolean loadEncMainKey(int nKeyType, String key, String check_data)
			throws RemoteException {
		return true;
	}

	@Override
	public boolean isLoadMainKey(int nKeyType) throws RemoteException {
		return true;
	}

	/**
	 * Key codes 27, 101 and 13 cancel, delete and confirm in the registered dialog; other codes
	 * are ignored, and the result is false in every case.
	 */
	@Override
	public boolean sendKey(int key) throws RemoteException {
		if(mSendKeyToPinPadListener != null){
			mSendKeyToPinPadListener.sendKeyToPinPad(key);
		}
		return false;
	}
	
	public static void setmSendKeyToPinPadListener(
			SendKeyToPinPadListener mSendKeyToPinPadListener) {
		PinpadPara.mSendKeyToPinPadListener = mSendKeyToPinPadListener;
	}

	public interface SendKeyToPinPadListener{
		public void sendKeyToPinPad(int key);
	}

}
