package com.daldelin.ypos.usdk.aidl;

interface AidlDSYP {
    String getInfo(String info, String supplier);
}
