/*
 * Accepts transaction setup and flow calls but performs none of them. Setters and flow steps do
 * nothing, and queries return false, null or 0. Only cancelPinpad acts, by forwarding a key code
 * through the static listener on PinpadPara.
 */
package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.content.Intent;

import com.daldelin.ypos.usdk.aidl.AidlPBOC;
import com.daldelin.ypos.usdk.aidl.AidlPBOCListener;

public class PBOCPara extends AidlPBOC.Stub {

    /**
     * The context argument is not kept.
     */
    public PBOCPara(Context context) {
    }

    @Override
    public void setMerchantName(String name) {

    }

    @Override
    public void setMerchantId(String id) {

    }

    @Override
    public void setTerminalId(String id) {

    }

    @Override
    public void setAmount(int amount) {

    }

    @Override
    public boolean updateAID(int action, String aid) {
        return false;
    }

    @Override
    public boolean updateRID(int action, String rid) {
        return false;
    }

    @Override
    public void startTransfer(int transType, Intent intent, AidlPBOCListener listener) {

    }

    @Override
    public void confirmCerInfo() {

    }

    @Override
    public void confirmCardInfo() {

    }

    @Override
    public void inputOnlineProcessResult(Intent data) {

    }

    @Override
    public void selectApplication(int index) {

    }

    @Override
    public void comfirmPinpad(byte[] pin) {

    }

    @Override
    public void cancelPinpad() {
        // Sends key code 0x1b; PinpadPara.mSendKeyToPinPadListener must be set beforehand, or this
        // call throws.
        PinpadPara.mSendKeyToPinPadListener.sendKeyToPinPad(0x1b);
    }

    @Override
    public String getAppTLVList(String[] tags) {
        return null;
    }

    @Override
    public int inputOnlineProcessResultSyn(Intent data, Intent result) {
        // Returns 0 and leaves result untouched.
        return 0;
    }

    @Override
    public void stopTransfer() {

    }

}
