package com.daldelin.ypos.usdk.aidl;

interface AidlAPDU {
    String APDUExchange(in byte[] bytCmd, int nSize);
    int getCardStatus();
}
