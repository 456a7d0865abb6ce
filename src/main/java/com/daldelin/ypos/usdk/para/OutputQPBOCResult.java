/*
 * Wraps an Intent and exposes typed getters and setters for card payment result data such as PAN,
 * masked PAN, expiry, track 2, IC data, CVM bytes, balance, date, time and a reason code. Each
 * pair reads and writes one extra under a fixed public key constant, using the inherited intent
 * field. Reading back after a set on the same object returns the stored value. A getter for an
 * extra that was never set returns null, or -1 for the reason code.
 */
package com.daldelin.ypos.usdk.para;

import android.content.Intent;

public class OutputQPBOCResult extends BaseDecoration {
    public static final String MASKED_PAN_FLAG = "maskedPAN";
    public static final String PAN_FLAG = "PAN";
    public static final String EXPIRED_DATE_FLAG = "expiredDate";
    public static final String CARD_SEQ_NUM_FLAG = "cardSeqNum";
    public static final String TC_DATA_FLAG = "tcData";
    public static final String FIELD_55_FLAG = "icData";
    /**
     * The "CVM" extra holds a byte array, not a String, so it must be written through setCVM;
     * getCVM reads it with getByteArrayExtra.
     */
    public static final String DATA_9F6C = "CVM";
    public static final String PAYMENT_DATE = "payment_date";
    public static final String PAYMENT_TIME = "payment_time";
    public static final String EC_BALANCE = "ec_balance";
    public static final String REASON_CODE = "result_reason";
    public static final String REASON_DESCRIPTION = "result_description";
    public static final String TRACK2_FLAG = "track2";

    public OutputQPBOCResult(Intent intent) {
        super(intent);
    }

    public String getMaskedPan() {
        return intent.getStringExtra(MASKED_PAN_FLAG);
    }

    public void setMaskedPAN(String maskedPan) {
        intent.putExtra(MASKED_PAN_FLAG, maskedPan);
    }

    public void setPAN(String pan) {
        intent.putExtra(PAN_FLAG, pan);
    }

    public String getPAN() {
        return intent.getStringExtra(PAN_FLAG);
    }

    public String getExpiredDate() {
        return intent.getStringExtra(EXPIRED_DATE_FLAG);
    }

    public void setExpiredDate(String expiredDate) {
        intent.putExtra(EXPIRED_DATE_FLAG, expiredDate);
    }

    /**
     * Reads the same CARD_SEQ_NUM_FLAG extra that setCardSeqNum writes, even though the two method
     * names differ.
     */
    public String getCardSN() {
        return intent.getStringExtra(CARD_SEQ_NUM_FLAG);
    }

    public void setCardSeqNum(String cardSeqNum) {
        intent.putExtra(CARD_SEQ_NUM_FLAG, cardSeqNum);
    }

    public String getTCData() {
        return intent.getStringExtra(TC_DATA_FLAG);
    }

    public void setTCData(String tcData) {
        intent.putExtra(TC_DATA_FLAG, tcData);
    }

    /**
     * Delegates to get55Field, and setICData delegates to set55Field, so both method names share
     * the single "icData" extra.
     */
    public String getICData() {
        return get55Field();
    }

    public void setICData(String icData) {
        set55Field(icData);
    }

    public void set55Field(String icData) {
        intent.putExtra(FIELD_55_FLAG, icData);
    }

    public String get55Field() {
        return intent.getStringExtra(FIELD_55_FLAG);
    }

    public void setCVM(byte[] cvm) {
        intent.putExtra(DATA_9F6C, cvm);
    }

    public byte[] getCVM() {
        return intent.getByteArrayExtra(DATA_9F6C);
    }

    public String getDate() {
        return intent.getStringExtra(PAYMENT_DATE);
    }

    public void setDate(String date) {
        intent.putExtra(PAYMENT_DATE, date);
    }

    public String getTime() {
        return intent.getStringExtra(PAYMENT_TIME);
    }

    public void setTime(String time) {
        intent.putExtra(PAYMENT_TIME, time);
    }

    /**
     * Writes the code and the description as two separate extras in one call, so each getter can
     * be read on its own.
     */
    public void setReason(int reasonCode, String reasonDescription) {
        intent.putExtra(REASON_CODE, reasonCode);
        intent.putExtra(REASON_DESCRIPTION, reasonDescription);
    }

    public int getReasonCode() {
        // Returns -1 when setReason was never called, while getReasonDescription returns null in
        // that case.
        return intent.getIntExtra(REASON_CODE, -1);
    }

    public String getReasonDescription() {
        return intent.getStringExtra(REASON_DESCRIPTION);
    }

    public void setECBalance(String ecBalane) {
        intent.putExtra(EC_BALANCE, ecBalane);
    }

    public String getECBalance() {
        return intent.getStringExtra(EC_BALANCE);
    }

    public void setTrack(String track) {
        intent.putExtra(TRACK2_FLAG, track);

    }

    public String getTrack() {
        return intent.getStringExtra(TRACK2_FLAG);
    }



}
