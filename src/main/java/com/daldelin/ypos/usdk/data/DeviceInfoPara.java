/*
 * Answers capability and identity queries. Every capability check returns false; serial,
 * manufacturer, brand and model come from android.os.Build; and the KSN, CSN and VID queries
 * return null.
 */
package com.daldelin.ypos.usdk.data;

import android.os.Build;

import com.daldelin.ypos.usdk.aidl.AidlDeviceInfo;

public class DeviceInfoPara extends AidlDeviceInfo.Stub {

    private String TAG = "DeviceInfoPara";


    @Override
    public boolean isSupportPrint() {
        return false;
    }

    @Override
    public boolean isSupportLed() {
        return false;
    }

    @Override
    public boolean isSupportBeep() {
        return false;
    }

    @Override
    public boolean isSupportMagCard() {
        return false;
    }

    @Override
    public boolean isSupportIcCard() {
        return false;
    }

    @Override
    public boolean isSupportRFCard() {
        return false;
    }

    @Override
    public boolean isSupportOffLine() {
        return false;
    }

    @Override
    public String getSN() {
        String sn = Build.SERIAL;

        return sn;
    }

    /**
     * The key serial, card serial and vendor ID are not supplied, and each of these getters
     * returns null.
     */
    @Override
    public String getKSN() {
        return null;
    }

    @Override
    public String getCSN() {
        return null;
    }

    @Override
    public String getVID() {
        return null;
    }

    /**
     * The vendor name is taken from the device manufacturer string.
     */
    @Override
    public String getVName() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getBrand() {
        return Build.BRAND;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

}
