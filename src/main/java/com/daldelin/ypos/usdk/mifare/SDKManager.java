/*
 * Powers the card hardware up and down by writing one byte to a device control file, around
 * NativeLib's init and deinit calls. init powers on before initializing the native device and runs
 * the callback synchronously on the caller's thread. deinit releases the native device first and
 * then powers off.
 */
package com.daldelin.ypos.usdk.mifare;

import android.content.Context;

import com.ndk.NativeLib;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDKManager {
    private static final byte POWER_OPEN = 1;
    private static final byte POWER_CLOSED = 0;

    private static String pos_fileName = "/dev/mtk_pos_power_ctrl";
    private static final String TAG = "zzySDKManager";

    /**
     * Writes the single byte 1 or 0. Open and write errors are printed and swallowed, so init and
     * deinit carry on either way.
     */
    private static void controlPower(byte onOff) {
        BufferedOutputStream bufWriter = null;
        try {
            bufWriter = new BufferedOutputStream(new FileOutputStream(pos_fileName));
            bufWriter.write(onOff);
            bufWriter.close();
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

    public static void init(Context context, SDKManagerCallback callback) {
        controlPower(POWER_OPEN);
        NativeLib.initDevice(null);
        callback.onFinish();
    }
}
