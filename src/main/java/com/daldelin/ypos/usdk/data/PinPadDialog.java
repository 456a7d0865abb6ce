/*
 * Shows a PIN keypad dialog whose digit buttons are shuffled each time its view is built, collects
 * pressed digits and reports each step to an AidlOnPinInputListener. Each digit goes into mBuffer,
 * which confirm reports, and into the EditText followed by four spaces, while count tracks how
 * many are held, up to the static MAX_PIN. Touch clicks arrive through onClick and external keys
 * through sendKeyToPinPad once initView registers this dialog with PinpadPara; both paths share
 * the delete, cancel and confirm methods.
 */
package com.daldelin.ypos.usdk.data;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.aidl.AidlOnPinInputListener;

import java.security.SecureRandom;

public class PinPadDialog extends Dialog implements android.view.View.OnClickListener, PinpadPara.SendKeyToPinPadListener {

	private EditText pinText;
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private ImageButton btn_del;
	private Button btn_confirm;
	private ImageView btn_cancle;
	private AidlOnPinInputListener mListener;
	private StringBuffer mBuffer;
	private Context mContext;
	private Editable editable;
	private String TAG = "PinPadDialog";
	/**
	 * Digits currently entered; kept in step with mBuffer by setTextByButton and deletePinPad and
	 * passed as the first argument of every onInput call.
	 */
	private int count = 0;
	
	/**
	 * Upper bound on digits, shared by every instance and set by PinpadPara.setPinLengthLimit;
	 * while it stays 0, every digit press is refused.
	 */
	public static int MAX_PIN = 0;
	
	public PinPadDialog(Context context) {
		super(context);
	}

	public PinPadDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only this constructor creates mBuffer and sets mContext, which the delete, confirm and digit
	 * methods rely on.
	 */
	public PinPadDialog(Context context, int theme, AidlOnPinInputListener listener) {
		super(context, theme);
		mListener = listener;
		mBuffer = new StringBuffer();
		mContext = context;
		
	}
    
    /**
     * Returns a shuffle of the digits 0 to 9, each once. Unfilled slots hold 0, so a 0 is kept
     * only on its first draw, by leaving the slot at its default, and later always looks like a
     * duplicate. Example: draws 4, 4, 0, 7 fill 4, 0, 7, the second 4 being dropped.
     */
    private int[] getRandomNum()  
    {  
        SecureRandom random = new SecureRandom();  
        int[] intA = new int[10]; 
        boolean zero=true;
        for(int i=0;i<10;)  
        {  
            boolean flag=true;  
            int ranNum  = random.nextInt(10);  
            if(ranNum==0&&zero)
            {
            	// 第一次抽到0时，该位置保留默认值0，直接进入下一位
            	zero=false;
            	i++;
            	continue;
            }
            /** 如果生成的随机数已经有了  取消本轮循环下面的存储代码，回到生成随机数的步骤*/  
            for(int j=0;j<10;j++)  
            {  
                if(intA[j]==ranNum)  
                {  
                    flag=false;  
                    break;  
                }  
            }  
            /** 如果没有随机数就存储起来， 再将i++ 继续下一次for循环*/  
            if(flag)  
            {  
                intA[i] = ranNum;  
                i++;  
            }  
        }  
        return intA;  
    }  
    
    /**
     * Labels the ten buttons from that shuffle; setTextByButton reads the label, not the button
     * id, so the entered digit is whatever is shown.
     */
    private void updateKeyBoard(){
    	int[] nums = getRandomNum();
    	btn0.setText(nums[0]+"");
    	btn1.setText(nums[1]+"");
    	btn2.setText(nums[2]+"");
    	btn3.setText(nums[3]+"");
    	btn4.setText(nums[4]+"");
    	btn5.setText(nums[5]+"");
    	btn6.setText(nums[6]+"");
    	btn7.setText(nums[7]+"");
    	btn8.setText(nums[8]+"");
    	btn9.setText(nums[9]+"");
    }

	/**
	 * Returns early once dismissed, so a repeated cancel does not notify the listener twice;
	 * otherwise reports onCancel, then onInput with code 27.
	 */
	public void cancelPinPad() {
		if (!isShowing()) {
			return;
		}
		dismiss();
		if (mListener != null) {
			try {
				mListener.onCancel();
				mListener.onInput(count, 27);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports the buffered digits as bytes, then onInput code 13; a null buffer, left by the two
	 * shorter constructors, is reported as onConfirm(null, true).
	 */
	public void confirmPin() {
		if (isShowing()) {
			dismiss();
		}
		try {
			if (mBuffer != null) {
				mListener.onConfirm(mBuffer.toString().getBytes(), false);
				mListener.onInput(count, 13);
			} else {
				mListener.onConfirm(null, true);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drops the last buffered digit and its five displayed characters, then always reports code
	 * 101, even when nothing was deleted.
	 */
	public void deletePinPad() {
		if (mBuffer.length() > 0) {
			count--;
			mBuffer.deleteCharAt(mBuffer.length() - 1);
			try {
				// 获取光标的位置
				int start = pinText.getSelectionStart();
				// 每个数字加四个空格共占5个字符
				if (start > 0) {
					// Example: after 3 and 7 the text is 10 characters with the cursor at 10, so
					// characters 5 to 10 are removed, leaving the 3 and its spaces.
					editable.delete(start - 5, start);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
        try {
            mListener.onInput(count,101);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

	public void initView() {
		pinText = (EditText) findViewById(R.id.pinText);
		editable = pinText.getEditableText();
		// Makes this dialog the static target of PinpadPara.sendKey, replacing any earlier one.
		PinpadPara.setmSendKeyToPinPadListener(this);
		btn0 = (Button) findViewById(R.id.keyboard_btn0);
		btn1 = (Button) findViewById(R.id.keyboard_btn1);
		btn2 = (Button) findViewById(R.id.keyboard_btn2);
		btn3 = (Button) findViewById(R.id.keyboard_btn3);
		btn4 = (Button) findViewById(R.id.keyboard_btn4);
		btn5 = (Button) findViewById(R.id.keyboard_btn5);
		btn6 = (Button) findViewById(R.id.keyboard_btn6);
		btn7 = (Button) findViewById(R.id.keyboard_btn7);
		btn8 = (Button) findViewById(R.id.keyboard_btn8);
		btn9 = (Button) findViewById(R.id.keyboard_btn9);

		btn_del = (ImageButton) findViewById(R.id.keyboard_btn_del);
		btn_cancle = (ImageView) findViewById(R.id.keyboard_cancle);
		btn_confirm = (Button) findViewById(R.id.keyboard_btn_confirm);

		// 给各个数字按键添加监听事件
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);

		// 添加del、取消和确认按键的监听事件
		btn_del.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		updateKeyBoard();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		// 如果是数字按钮
		case R.id.keyboard_btn0:
			setTextByButton(btn0);
			break;
		case R.id.keyboard_btn1:
			setTextByButton(btn1);
			break;
		case R.id.keyboard_btn2:
			setTextByButton(btn2);
			break;
		case R.id.keyboard_btn3:
			setTextByButton(btn3);
			break;
		case R.id.keyboard_btn4:
			setTextByButton(btn4);
			break;
		case R.id.keyboard_btn5:
			setTextByButton(btn5);
			break;
		case R.id.keyboard_btn6:
			setTextByButton(btn6);
			break;
		case R.id.keyboard_btn7:
			setTextByButton(btn7);
			break;
		case R.id.keyboard_btn8:
			setTextByButton(btn8);
			break;
		case R.id.keyboard_btn9:
			setTextByButton(btn9);
			break;

		case R.id.keyboard_btn_del:
			deletePinPad();
			break;

		case R.id.keyboard_cancle:
			cancelPinPad();
			break;
		case R.id.keyboard_btn_confirm:
			confirmPin();
			break;

		}
		
	}
	
	/**
	 * count is raised first and rolled back when it passes MAX_PIN, so a refused press only shows
	 * a toast. Example: with MAX_PIN 4 and four digits held, count becomes 5, returns to 4 and
	 * nothing is inserted.
	 */
	public void setTextByButton(Button btn){
		count++;
		String strOver = mContext.getResources().getString(R.string.over_pin_length);
		if (count > MAX_PIN) {
			// 超过最大长度，恢复为上限
			count = MAX_PIN;
			Toast toast = Toast.makeText(getContext(), strOver, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			String value = btn.getText().toString();
			int start = pinText.getSelectionStart();
			editable.insert(start, value + "    ");
			mBuffer.append(value);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.keyboard_layout);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initView();
	}

	@Override
	public void sendKeyToPinPad(int key) {
		switch (key) {
		case 27:
			cancelPinPad();
			break;
		case 101:
			deletePinPad();
			break;
		case 13:
			confirmPin();
			break;
		default:
			break;
		}
	}

}
