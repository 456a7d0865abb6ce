/*
 * Switches reader power and the native device on and off. init writes POWER_OPEN to the power
 * control file, initializes the native device and calls the callback synchronously. deinit
 * releases the native device before writing POWER_CLOSED.
 */
package com.daldelin.ypos.usdk.idcard;

import android.content.Context;

import com.ndk.NativeLib;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDKManager {
    private final static String TAG = "zzySDKManager";
    private static final byte POWER_OPEN = 0x01;
    private static final byte POWER_CLOSED = 0x00;
    
    private static String pos_fileName = "/dev/mtk_pos_power_ctrl";
    
    private static void controlPower(byte state) { 
   	 // A missing file or a write error is only printed, so init still goes on and reports
   	 // onFinish.
   	 try {
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(pos_fileName));      
            outputStream.write(state);
            outputStream.close();       
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) { 
	        e.printStackTrace();
	    }
   }

    public static void deinit(Context context) {
       	NativeLib.deinitDevice(null);	
        controlPower(POWER_CLOSED);        
    }

    public static void init(Context context, SDKManagerCallback cb) {
	
        controlPower(POWER_OPEN);     
        NativeLib.initDevice(null);
        cb.onFinish();
    }
}
