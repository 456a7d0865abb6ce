package com.daldelin.ypos.usdk.aidl;

interface AidlDeviceInfo {
    boolean isSupportPrint();
    boolean isSupportLed();
    boolean isSupportBeep();
    boolean isSupportMagCard();
    boolean isSupportIcCard();
    boolean isSupportRFCard();
    boolean isSupportOffLine();
    String getSN();
    String getKSN();
    String getCSN();
    String getVID();
    String getVName();
    String getBrand();
    String getModel();
}
