/*
 * Drives a screen for testing contactless MIFARE cards. onCreate wires the buttons, builds a
 * main-thread Handler and powers the reader through SDKManager, which sets isInit. Pressing open
 * starts PiccReader polling; when a card answers, the reader thread fetches the IDCard instance,
 * posts CARD_FOUND and sets isOpened. The write, increment, decrement and read buttons need
 * isOpened, check sector and block through checkinput, and then call IDCard. Results come back as
 * toasts or, for reads, through mRespStr and a MSG_FRESH message that updates the text view.
 * onDestroy stops polling and powers the device down.
 */
package com.daldelin.ypos.usdk.mifare;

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

public class MifareActivity extends Activity {
    public final String TAG = "zzymifareDemo";

    public EditText mValueET;
    public EditText mSectionET;
    public EditText mBlockET;
    public TextView mTextView;

    public Button mButtonscan;
    public Button mButtonwr;
    public Button mButtonrd;
    public Button mButtoninc;
    public Button mButtondec;
    /**
     * Volatile because the reader thread sets it in the search callback while the button handlers
     * read it on the main thread.
     */
    private volatile boolean isOpened = false;
    private boolean isInit = false;

    /**
     * Hold the last values parsed by checkinput and from the value field; the click handlers use
     * them right after checkinput returns true.
     */
    public byte mSection = 0;
    public byte mBlock = 0;
    public int mValue = 0;
    public Handler mHandler = null;
    /**
     * Written by the read handler just before it posts MSG_FRESH, and shown by the Handler when
     * that message arrives.
     */
    public String mRespStr = null;

    public final byte MM_LEN = (byte) 0x06;
    public byte[] KEY_A = { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
    public byte[] KEY_B = { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
    public final byte KEY_TYPE_A = (byte) 0x00;
    public final byte KEY_TYPE_B = (byte) 0x01;

    public PiccReader mPiccReader;
    public IDCard card;
    /**
     * Message codes for mHandler: refresh the text view, report an out-of-range sector or block,
     * and announce a found card.
     */
    public final static int MSG_FRESH = 0x6a;
    public final static int MSG_OUT_OF_BOUND = 0x6b;
    public final static int CARD_FOUND = 0x6c;

    /**
     * Returns false and posts MSG_OUT_OF_BOUND at the first problem: an empty sector, an empty
     * block, a sector outside 0 to 15 or a block outside 0 to 3. Text that Byte.parseByte rejects,
     * such as "abc" or "200", becomes -1 and fails the range check, while "16" parses but is above
     * 15.
     */
    private boolean checkinput() {
        String str = mSectionET.getText().toString();
        if ("".equals(str)) {
            Message msg = new Message();
            msg.what = MSG_OUT_OF_BOUND;
            mHandler.sendMessage(msg);
            return false;
        } else {
            mSection = toByte(str);
        }

        str = mBlockET.getText().toString();
        if ("".equals(str)) {
            Message msg = new Message();
            msg.what = MSG_OUT_OF_BOUND;
            mHandler.sendMessage(msg);
            return false;
        } else {
            mBlock = toByte(str);
        }
        if (mSection < 0 || mSection > 0x0F || mBlock < 0 || mBlock > 0x03) {
            Message msg = new Message();
            msg.what = MSG_OUT_OF_BOUND;
            mHandler.sendMessage(msg);
            return false;
        }
        return true;
    }

    /** The number typed, or -1 (out of bounds) when it does not fit a byte. */
    private static byte toByte(String str) {
        try {
            return Byte.parseByte(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears isOpened first, so the button handlers refuse card work even if stopping the reader
     * fails. Returns true only when stop() returned normally, and drops the reader reference in
     * both cases.
     */
    public boolean close() {
        boolean stopped = false;
        isOpened = false;
        if (mPiccReader != null) {
            try {
                mPiccReader.stop();
                stopped = true;
            } catch (Exception e) {

            }
            mPiccReader = null;
        }
        return stopped;
    }

    /**
     * Returns the isOpened flag as last set by close, onDestroy or the reader callback.
     */
    public boolean hasOpen() {
        try {
            return isOpened;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mifare_activity_main);

        // This button starts card polling through open(), whose result is ignored here.
        mButtonscan = (Button) findViewById(R.id.button_open);
        mButtonscan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                open();
            }
        });

        mButtonwr = (Button) findViewById(R.id.button_write);
        mButtonwr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each value button follows the same steps: require a found card, check sector and
                // block, parse the value field as a decimal int, act with key B, and report
                // success only when IDCard returns 0.
                if (isOpened) {
                    if (card != null && checkinput()) {
                        String str = mValueET.getText().toString();
                        if ("".equals(str)) {
                            showToast("value empty");
                            return;
                        }
                        try {
                            // Empty text, or text that Integer.parseInt rejects such as "12a" or a
                            // number beyond the int range, stops here with a toast before the card
                            // is touched.
                            mValue = Integer.parseInt(str);
                        } catch (NumberFormatException e) {
                            showToast("value invalid");
                            return;
                        }
                        if (card.writeBlock(mSection, mBlock, card.KEY_TYPE_B, mValue) == 0) {
                            showToast("write success");
                        } else {
                            showToast("write fail");
                        }
                    }
                } else {
                    showToast("Card not opened");
                }
            }
        });
        mButtoninc = (Button) findViewById(R.id.button_inc);
        mButtoninc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOpened) {
                    if (card != null && checkinput()) {
                        String str = mValueET.getText().toString();
                        if ("".equals(str)) {
                            showToast("value empty");
                            return;
                        }
                        try {
                            mValue = Integer.parseInt(str);
                        } catch (NumberFormatException e) {
                            showToast("value invalid");
                            return;
                        }
                        if (card.cardINC(mSection, mBlock, card.KEY_TYPE_B, mValue) == 0) {
                            showToast("inc success");
                        } else {
                            showToast("inc fail");
                        }
                    }
                } else {
                    showToast("Card not opened");
                }
            }
        });
        mButtondec = (Button) findViewById(R.id.button_dec);
        mButtondec.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOpened) {
                    if (card != null && checkinput()) {
                        String str = mValueET.getText().toString();
                        if ("".equals(str)) {
                            showToast("value empty");
                            return;
                        }
                        try {
                            mValue = Integer.parseInt(str);
                        } catch (NumberFormatException e) {
                            showToast("value invalid");
                            return;
                        }
                        if (card.cardDEC(mSection, mBlock, card.KEY_TYPE_B, mValue) == 0) {
                            showToast("dec success");
                        } else {
                            showToast("dec fail");
                        }
                    }
                } else {
                    showToast("Card not opened");
                }
            }
        });

        mButtonrd = (Button) findViewById(R.id.button_read);
        mButtonrd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The text view is reset before any checks, so it shows the label resource even
                // when the read is refused.
                mTextView.setText(R.string.display_cardid);
                if (isOpened) {
                    if (card != null && checkinput()) {
                        // sector 0 is read with key A, all others with key B
                        byte[] ret = card.readBlock(mSection, mBlock, (mSection == 0) ? card.KEY_TYPE_A : card.KEY_TYPE_B);
                        // A failed read leaves mRespStr null, which MSG_FRESH then shows as empty
                        // text in place of the label.
                        mRespStr = null;
                        if (ret != null && ret.length != 0) {
                            mRespStr = NumberUtil.byte2HexStr(ret);
                        }
                        Message msg = new Message();
                        msg.what = MSG_FRESH;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    showToast("Card not opened");
                }
            }
        });
        mValueET = (EditText) findViewById(R.id.blockvalue);
        mSectionET = (EditText) findViewById(R.id.section);
        mBlockET = (EditText) findViewById(R.id.block);
        mTextView = (TextView) findViewById(R.id.tv_dis);
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread. Toasts and view updates posted from the reader thread therefore run on the
        // main thread. The Handler exists before any button can be clicked, because clicks are
        // handled only after onCreate returns.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_FRESH:
                            mTextView.setText(mRespStr);
                            break;
                        case MSG_OUT_OF_BOUND:
                            showToast("section must 0-15,block must 0-3");
                            break;
                        case CARD_FOUND:
                            showToast("Card found");
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        // SDKManager.init powers the device, initializes the native library and calls onFinish
        // before returning, so isInit is already true when onCreate ends.
        SDKManager.init(this, new SDKManagerCallback() {
            @Override
            public void onFinish() {
                isInit = true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu is empty.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling is stopped before the native device is released and powered off.
        close();
        SDKManager.deinit(this);
        isOpened = false;
        isInit = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    return true;
    }


    /**
     * Returns true once searching has started, not when a card is found. isOpened turns true
     * later, on the reader thread. Returns false if init is still unfinished after one 200 ms
     * wait, or if the search could not be started.
     */
    public boolean open() {
        if (!isInit)
            SystemClock.sleep(200);
        if (!isInit) return false;
        try {
            mPiccReader = PiccReader.getInstance();
            mPiccReader.startSearchCard(new PiccReaderCallback() {
                @Override
                public void onSearchResult(int result, int cardType) {
                    // PiccReader reports only result 0 with card type 0, once per card found; any
                    // other pair still leaves isOpened false.
                    if (result == 0 && cardType == 0) {
                        card = IDCard.getInstance();
                        Message msg = new Message();
                        msg.what = CARD_FOUND;
                        // The "Card found" toast is posted before the null check, so it appears
                        // even when close() follows.
                        mHandler.sendMessage(msg);
                        if (card == null) {
                            close();
                            return;
                        }
                        isOpened = true;
                    } else {
                        isOpened = false;
                    }
                }
            });
        } catch (Throwable t) { t.printStackTrace(); return false; }

        return true;
    }


}
