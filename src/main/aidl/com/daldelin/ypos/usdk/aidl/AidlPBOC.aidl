package com.daldelin.ypos.usdk.aidl;

import android.content.Intent;
import com.daldelin.ypos.usdk.aidl.AidlPBOCListener;

interface AidlPBOC {
    void setMerchantName(String name);
    void setMerchantId(String id);
    void setTerminalId(String id);
    void setAmount(int amount);
    boolean updateAID(int action, String aid);
    boolean updateRID(int action, String rid);
    void startTransfer(int transType, in Intent intent, AidlPBOCListener listener);
    void confirmCerInfo();
    void confirmCardInfo();
    void inputOnlineProcessResult(in Intent data);
    void selectApplication(int index);
    void comfirmPinpad(in byte[] pin);
    void cancelPinpad();
    String getAppTLVList(in String[] tags);
    int inputOnlineProcessResultSyn(in Intent data, in Intent result);
    void stopTransfer();
}
