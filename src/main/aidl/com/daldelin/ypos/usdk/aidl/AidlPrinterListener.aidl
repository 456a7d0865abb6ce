package com.daldelin.ypos.usdk.aidl;

interface AidlPrinterListener {
    void onError(int errorCode, String message);
    void onFinish();
    void onStart();
}
