package com.daldelin.ypos.usdk.aidl;

import com.daldelin.ypos.usdk.aidl.AidlOnPinInputListener;

interface AidlPinpad {
    boolean loadWorkKey(int keyType, int key, String keyValue, String checkData, int encType);
    boolean resetMWKey(int KeyType);
    byte[] getRandom();
    String getCipherSN(int nTPK, in byte[] cBuffers);
    boolean loadTKKey(int keyType, String keyValue);
    void setPinLengthLimit(in byte[] pinLimit);
    void setOnPinInputListener(AidlOnPinInputListener listener);
    void inputOnlinePin(String yspan);
    void inputOfflinePin();
    byte[] encryptData(int nKeyIndex, int nMode, in byte[] input);
    byte[] decryptData(int nKeyIndex, int nMode, in byte[] input);
    String encryptMagTrack(int nMode, String track);
    boolean format();
    String getErrorDescription(int nError);
    int getLastError();
    String calcMAC(int keyIndex, String message);
    boolean loadEncMainKey(int nKeyType, String key, String check_data);
    boolean isLoadMainKey(int nKeyType);
    boolean sendKey(int key);
}
