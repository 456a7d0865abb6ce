package com.daldelin.ypos.usdk.idcard;

import com.ndk.NativeLib;

import java.util.Timer;
import java.util.TimerTask;

public class PiccReader
{
    /**
     * Single shared instance, so every caller shares the same callback, ticket and thread.
     */
    private static PiccReader m_instance=new PiccReader();
    private PiccReader(){
    }
    public static PiccReader getInstance(){
    	return m_instance;
    }
    public PiccReaderCallback picccb=null;
    public volatile int  ticket=0;
    public volatile boolean  isruning=true;
    public volatile Thread mifareThread=null;
    public boolean isTimeOut = false;
    
    public Timer timer = new Timer();
    public void startSearchCard(final int during,final PiccReaderCallback cb){
    	picccb=cb;
    	// Polling runs only while ticket > 0. The loop zeroes it after a hit, so a card is
    	// reported once.
    	ticket=20;
    	isruning=true;
    	// Unless cancelled by a hit, after `during` ms this stops polling and reports (1, 0) as a
    	// timeout. A time-out still pending from an earlier search is dropped first.
    	timer.cancel();
    	timer = new Timer();
    	timer.schedule(new TimerTask(){

			@Override
			public void run() {
				isTimeOut = true;
				stop();
				picccb.onSearchResult(1, 0);
			}
    		
    	}, during);
    	// A still-running poll thread is reused, and only the callback and ticket are renewed.
    	if(mifareThread!=null && mifareThread.isAlive()){
    		return;
    	}

    	mifareThread = new Thread(new Runnable(){
    		public int cardtype=-1;
			@Override
    		public void run(){
    			// a thread that stop() let go ends even when a new search sets isruning again
    			while(isruning && mifareThread == Thread.currentThread()){
	        		synchronized(this){
	        			if(ticket>0){
						    // Any status above 0 is taken as the card type.
						    if((cardtype=NativeLib.MIDCardGetStatus() )>0) {	
							   	ticket=0;
						    	// The time-out is dropped before the caller hears of the card, so a
						    	// search that the callback's caller starts next keeps its own.
						    	timer.cancel();
						    	timer = new Timer();
						    	picccb.onSearchResult(0, cardtype);			
						    }	
	        			} else {
	        				ticket=0;
						}
	        		}    			
	        		
	            	try {
						// Poll every 200 ms. An interrupt from stop() cuts the sleep short, and
						// the loop then exits.
						Thread.sleep(200);
					} catch (Exception e) {
					}	        		
    			}
			}
    	} );
    	mifareThread.start();

    }
    public void stop(){
    	if(mifareThread!=null && mifareThread.isAlive()){
    		ticket=0;
    		isruning=false;
    		mifareThread.interrupt();
    		mifareThread=null;
    	}
    }
}
