/*
 * Polls NativeLib for a MIFARE card number on one background thread every 200 ms, and reports the
 * first non-empty number to the callback given to startSearchCard. ticket works as the on switch:
 * startSearchCard makes it positive and a found card sets it to 0. After that the thread keeps
 * looping idle until stop clears isruning. The callback runs on the polling thread, not on the
 * caller's thread.
 */
package com.daldelin.ypos.usdk.mifare;

import com.ndk.NativeLib;

public class PiccReader {
    private static PiccReader m_instance = new PiccReader();

    public PiccReaderCallback picccb = null;
    public volatile int ticket = 0;
    public volatile boolean isruning = true;
    public volatile Thread mifareThread = null;

    private PiccReader(){}
    public static PiccReader getInstance(){
        return  m_instance;
    }

    public void startSearchCard(PiccReaderCallback piccCallback){
        picccb = piccCallback;
        // Any positive ticket turns polling on; it is never counted down, only set to 0.
        ticket = 0x14;
        isruning = true;
        // A thread that is still alive is reused, and it picks up the new callback and ticket on
        // its next pass.
        if(mifareThread != null && mifareThread.isAlive())
            return;

        mifareThread = new Thread(new Runnable() {

            public String mifarecardUID;
            @Override
            public void run() {
                // a thread that stop() let go ends even when a new search sets isruning again
                while(isruning && mifareThread == Thread.currentThread()) {
                    synchronized(this) {
                        if(ticket > 0) {
                            mifarecardUID = NativeLib.getMifareCardNo();
                            if((null != mifarecardUID) && (!mifarecardUID.equals("")))
                            {
                                ticket = 0;
                                // ticket is already 0 here, so the callback always receives result
                                // 0 and card type 0.
                                picccb.onSearchResult(ticket,0);
                            }
                        } else {
                            ticket = 0;
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) { }
                }
            }
        });
        mifareThread.start();
    }

    public void stop(){
        if(mifareThread != null && mifareThread.isAlive()) {
            ticket = 0;
            isruning = false;
            // The interrupt cuts short the 200 ms sleep, and clearing mifareThread makes the loop
            // condition fail for that thread.
            mifareThread.interrupt();
            mifareThread = null;
        }
    }

}
