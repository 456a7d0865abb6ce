package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.content.Intent;

import com.daldelin.ypos.usdk.aidl.AidlPBOC;
import com.daldelin.ypos.usdk.aidl.AidlPBOCListener;

public class PBOCPara extends AidlPBOC.Stub {

    public PBOCPara(Context context) {
    }

    @Override
    public void setMerchantName(String s) {

    }

    @Override
    public void setMerchantId(String s) {

    }

    @Override
    public void setTerminalId(String s) {

    }

    @Override
    public void setAmount(int i) {

    }

    @Override
    public boolean updateAID(int i, String s) {
        return false;
    }

    @Override
    public boolean updateRID(int i, String s) {
        return false;
    }

    @Override
    public void startTransfer(int i, Intent intent, AidlPBOCListener aidlPBOCListener) {

    }

    @Override
    public void confirmCerInfo() {

    }

    @Override
    public void confirmCardInfo() {

    }

    @Override
    public void inputOnlineProcessResult(Intent intent) {

    }

    @Override
    public void selectApplication(int i) {

    }

    @Override
    public void comfirmPinpad(byte[] bytes) {

    }

    @Override
    public void cancelPinpad() {
        PinpadPara.mSendKeyToPinPadListener.sendKeyToPinPad(0x1b);
    }

    @Override
    public String getAppTLVList(String[] strings) {
        return null;
    }

    @Override
    public int inputOnlineProcessResultSyn(Intent intent, Intent intent1) {
        return 0;
    }

    @Override
    public void stopTransfer() {

    }

}
