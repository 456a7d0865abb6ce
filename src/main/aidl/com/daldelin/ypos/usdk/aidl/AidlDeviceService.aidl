package com.daldelin.ypos.usdk.aidl;

interface AidlDeviceService {
    IBinder getPrinter();
    IBinder getBeeper();
    IBinder getLed();
    void DeviceLogin();
    void DeviceLogout();
    IBinder getPinpad();
    IBinder getPBOC();
    IBinder getDSYPInfo();
    IBinder getTMS();
    IBinder getApdu();
    IBinder getNFCCard();
    IBinder getScan();
    IBinder getDeviceInfo();
}
