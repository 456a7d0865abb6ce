package com.daldelin.ypos.usdk.aidl;

interface AidlNFCCard {
    String getICCardNo(int timeOut, boolean beep, int delayTime);
    String getNFCCardNo(int timeOut, boolean beep, int delayTime);
    String getSwipeCardNo(int timeOut, boolean beep, int delayTime);
}
