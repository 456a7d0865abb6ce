package com.daldelin.ypos.usdk.aidl;

interface AidlLED {
    boolean enableLedIndex(int index, boolean enable);
}
