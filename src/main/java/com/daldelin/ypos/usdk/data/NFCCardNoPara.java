/*
 * Reads a card number from the IC contact, magnetic-stripe or contactless reader by polling native
 * calls on a background thread, and returns the first number seen or a marker string. Each get
 * method sleeps for its delay, raises its running flag and starts the matching poller if no thread
 * is recorded. It then checks the shared cardNo once a second until it changes or the tries run
 * out. Pollers pass the number to a main-looper Handler, which stores it in cardNo. closeThread
 * then clears cardNo, lowers every flag and waits for the poller to exit, leaving thread null for
 * the next call.
 */
package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldelin.ypos.usdk.R;
import com.daldelin.ypos.usdk.aidl.AidlNFCCard;
import com.ndk.NativeLib;

public class NFCCardNoPara extends AidlNFCCard.Stub {

    private MediaPlayer mediaPlayer;
    public Context mContext;
    /**
     * These flags are the loop conditions of the three pollers; closeThread lowers all of them,
     * which is how a running poller is stopped.
     */
    public volatile Boolean isICRunning = true; // 获取IC卡号的开关
    public volatile Boolean isSwipeRunning = true; // 获取刷卡卡号的开关
    public volatile Boolean isNFCRunning = true;
    public AutoForIC iCCardThread;
    public AutoForSwipe swipeCardThread;
    public AutoForNFC nfcCardThread;
    /**
     * A single thread slot is shared by all three pollers; while it is non-null, no new poller is
     * started.
     */
    public Thread thread;
    /**
     * Empty means no card read yet; the handler sets it and closeThread resets it.
     */
    public volatile String cardNo = "";
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAIL = 2;
    public Bundle icBundle;
    public Bundle nfcBundle;
    public  Bundle swipeBundle;


    public NFCCardNoPara(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Sleeps the calling thread; if interrupted, it prints the exception and returns early.
     */
    public void delayTime(int timeMiniseconds) {
        try {
            Thread.sleep(timeMiniseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new player for each beep and releases it when playback completes; false plays
     * nothing.
     */
    public void beep(boolean value) {

        if (value) {
            mediaPlayer = MediaPlayer.create(mContext, R.raw.beep);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }
    }

    /**
     * Clears cardNo and all three flags before waiting, so any poller leaves its loop after its
     * current cycle. thread.sleep pauses the calling thread, not the poller.
     */
    public void closeThread() {

        cardNo = "";
        isICRunning = false;
        isSwipeRunning = false;
        isNFCRunning = false;
        boolean keepRunning = true;

        while (keepRunning) {
            if (thread != null) {
                if (thread.isAlive()) {
                    try {
                        thread.sleep(200);
                    } catch (Exception e) {
                    }
                } else {
                    thread = null;
                }

            } else {
                keepRunning = false;
            }
        }
    }

    @Override
    public String getICCardNo(int timeOut, boolean beep, int delayTime) {

        delayTime(delayTime);

        isICRunning = true;

        // If a poller of another kind is still recorded, none is started, and this call waits on
        // whatever number that poller reports.
        if (thread == null) {
            iCCardThread = new AutoForIC();
            thread = new Thread(iCCardThread);
            thread.start();
        }

        // timeOut counts seconds, and any value below 10 becomes 30. For example, timeOut 5 waits
        // about 30 s and timeOut 15 about 15 s.
        int tryTime = timeOut < 10 ? 30 : timeOut;
        // The loop ends early once the handler has stored a number.
        while ("".equals(cardNo) && tryTime > 0) {
            tryTime--;
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }

        // A real number is copied before closeThread clears cardNo; the beep plays whether or not
        // a card was read.
        if (!"".equals(cardNo) && cardNo != null && !cardNo.equals("FFFFFF")) {
            String data = cardNo;
            beep(beep);
            closeThread();

            return data;
        } else {
            // Otherwise the result is FFFFFF when cardNo held that marker, and the string timeout
            // in any other case.
            boolean isCust;
            isCust = "FFFFFF".equals(cardNo);
            beep(beep);
            closeThread();
            if (isCust) {
                return "FFFFFF";
            } else {
                return "timeout";
            }
        }
    }

    @Override
    public String getNFCCardNo(int timeOut, boolean beep, int delayTime) {

        delayTime(delayTime);

        isNFCRunning = true;

        // Follows the same sequence as getICCardNo, using the contactless poller and its flag.
        if (thread == null) {
            nfcCardThread = new AutoForNFC();
            thread = new Thread(nfcCardThread);
            thread.start();
        }

        int tryTime = timeOut < 10 ? 30 : timeOut;
        while ("".equals(cardNo) && tryTime > 0) {
            tryTime--;
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }

        if (!"".equals(cardNo) && cardNo != null && !cardNo.equals("FFFFFF")) {
            String data = cardNo;
            beep(beep);
            closeThread();

            return data;
        } else {
            boolean isCust;
            isCust = "FFFFFF".equals(cardNo);
            beep(beep);
            closeThread();
            if (isCust) {
                return "FFFFFF";
            } else {
                return "timeout";
            }
        }
    }

    @Override
    public String getSwipeCardNo(int timeOut, boolean beep, int delayTime) {

        delayTime(delayTime);

        isSwipeRunning = true;

        // Follows the same sequence as getICCardNo, using the magnetic-stripe poller and its flag.
        if (thread == null) {
            swipeCardThread = new AutoForSwipe();
            thread = new Thread(swipeCardThread);
            thread.start();
        }

        int tryTime = timeOut < 10 ? 30 : timeOut;
        while ("".equals(cardNo) && tryTime > 0) {
            tryTime--;
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }

        if (!"".equals(cardNo) && cardNo != null && !cardNo.equals("FFFFFF")) {
            String data = cardNo;
            beep(beep);
            closeThread();

            return data;
        } else {
            boolean isCust;
            isCust = "FFFFFF".equals(cardNo);
            beep(beep);
            closeThread();
            if (isCust) {
                return "FFFFFF";
            } else {
                return "timeout";
            }
        }
    }

    /**
     * Runs on the main looper; only MSG_SUCCESS messages are acted on.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SUCCESS) {
                Bundle data = msg.getData();
                cardNo = data.getString("cardNo");
            }
        }
    };

    /**
     * Polls the native IC read every 200 ms while isICRunning holds; null, empty and FFFFFF reads
     * are skipped.
     */
    public class AutoForIC implements Runnable {
        public void run() {

            int autoNum = 1;

            while (isICRunning) {
                synchronized (this) {

                    String icInfo = NativeLib.getICCardNo();

                    if ((icInfo != null && !icInfo.equals(""))) {
                        if (!icInfo.equals("FFFFFF")) {
                            // report only the first card number read
                            if (autoNum < 2) {
                                Message msg = handler.obtainMessage();
                                // icBundle lives on the outer object and is reused by later IC
                                // pollers, each overwriting its cardNo entry.
                                icBundle = icBundle == null ? new Bundle() : icBundle;
                                icBundle.putString("cardNo", icInfo);
                                msg.setData(icBundle);
                                msg.what = MSG_SUCCESS;
                                handler.sendMessage(msg);
                            }

                            // autoNum keeps counting after the first report, so later reads in the
                            // same run are taken but not posted.
                            autoNum++;
                        }
                    }
                    try {
                        Thread.sleep(200); // 毫秒
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Same loop as AutoForIC, reading track 2 data while isSwipeRunning holds.
     */
    public class AutoForSwipe implements Runnable {
        public void run() {

            int autoNum = 1;

            while (isSwipeRunning) {
                synchronized (this) {

                    String magInfo = NativeLib.getTrack2Data();

                    if ((magInfo != null && !magInfo.equals(""))) {
                        if (!magInfo.equals("FFFFFF")) {
                            // report only the first card number read
                            if (autoNum < 2) {
                                Message msg = handler.obtainMessage();
                                swipeBundle = swipeBundle == null ? new Bundle() : swipeBundle;
                                swipeBundle.putString("cardNo", magInfo);
                                msg.setData(swipeBundle);
                                msg.what = MSG_SUCCESS;
                                handler.sendMessage(msg);
                            }

                            autoNum++;
                        }
                    }
                    try {
                        Thread.sleep(200); // 毫秒
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Same loop as AutoForIC, reading the contactless card number while isNFCRunning holds.
     */
    public class AutoForNFC implements Runnable {
        public void run() {

            int autoNum = 1;

            while (isNFCRunning) {
                synchronized (this) {

                    String nfcInfo = NativeLib.getMifareCardNo();

                    if ((nfcInfo != null && !nfcInfo.equals(""))) {
                        if (!nfcInfo.equals("FFFFFF")) {
                            // report only the first card number read
                            if (autoNum < 2) {
                                Message msg = handler.obtainMessage();
                                nfcBundle = nfcBundle == null ? new Bundle() : nfcBundle;
                                nfcBundle.putString("cardNo", nfcInfo);
                                msg.setData(nfcBundle);
                                msg.what = MSG_SUCCESS;
                                handler.sendMessage(msg);
                            }

                            autoNum++;
                        }
                    }
                    try {
                        Thread.sleep(200); // 毫秒
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
