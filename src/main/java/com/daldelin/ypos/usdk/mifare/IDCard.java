/*
 * Runs MIFARE value and block operations through NativeLib from a single shared instance that
 * holds a key A and a key B. Each operation copies the key chosen by keyType into a fresh six-byte
 * buffer and passes it, with its length, to the matching native call. It returns that call's int
 * result, which MifareActivity treats as success when it is 0. setKeyA and setKeyB overwrite the
 * stored keys in place, so every later operation by any user of the instance sees the new key.
 */
package com.daldelin.ypos.usdk.mifare;

import com.ndk.NativeLib;

public class IDCard {
    public final String TAG = "zzyIDCard";
    /**
     * These arrays are public and mutable, and the setters copy into them rather than replacing
     * them.
     */
    public byte[] KEY_A = { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
    public byte[] KEY_B = { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
    public final byte KEY_TYPE_A = (byte) 0x00;
    public final byte KEY_TYPE_B = (byte) 0x01;
    public final byte MM_LEN = (byte) 0x06;

    private static IDCard m_instance = new IDCard();
    private IDCard(){}
    public static IDCard getInstance(){
        return  m_instance;
    }

    public int cardDEC(byte sec, byte blk, byte keyType, int value){
        // If keyType is neither KEY_TYPE_A nor KEY_TYPE_B, this buffer keeps its initial bytes,
        // and keyType is still passed to the native call unchanged.
        byte[] key = new byte[]{ (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
        if(keyType == KEY_TYPE_A) {
            System.arraycopy(KEY_A, 0, key, 0, MM_LEN);
        } else if (keyType == KEY_TYPE_B){
            System.arraycopy(KEY_B, 0, key, 0, MM_LEN);
        }
        return NativeLib.contactlessMifareDEC(sec, blk, keyType, key, MM_LEN, value);
    }

    public int cardINC(byte sec, byte blk, byte keyType,int value){
        byte[] key = new byte[]{ (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
        if(keyType == KEY_TYPE_A) {
            System.arraycopy(KEY_A, 0, key, 0, MM_LEN);
        } else if (keyType == KEY_TYPE_B) {
            System.arraycopy(KEY_B, 0, key, 0, MM_LEN);
        }
        return NativeLib.contactlessMifareINC(sec, blk, keyType, key, MM_LEN, value);
    }

    public int cardRestore(byte sec, byte blk, byte keyType){
        byte[] key = new byte[]{ (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
        if(keyType == KEY_TYPE_A) {
            System.arraycopy(KEY_A, 0, key, 0, MM_LEN);
        } else if (keyType == KEY_TYPE_B) {
            System.arraycopy(KEY_B, 0, key, 0, MM_LEN);
        }
        return NativeLib.contactlessMifareRestore(sec, blk, keyType, key, MM_LEN);
    }

    public int cardTransfer(byte sec, byte blk, byte keyType){
        byte[] key = new byte[]{ (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
        if(keyType == KEY_TYPE_A) {
            System.arraycopy(KEY_A, 0, key, 0, MM_LEN);
        } else if (keyType == KEY_TYPE_B) {
            System.arraycopy(KEY_B, 0, key, 0, MM_LEN);
        }
        return NativeLib.contactlessMifareTransfer(sec, blk, keyType, key, MM_LEN);
    }

    public byte[] readBlock(byte sec, byte blk, byte keyType){
        byte[] key = new byte[]{ (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
        if(keyType == KEY_TYPE_A) {
            System.arraycopy(KEY_A, 0, key, 0, MM_LEN);
        } else if (keyType == KEY_TYPE_B) {
            System.arraycopy(KEY_B, 0, key, 0, MM_LEN);
        }
        // The native read returns the block as a hex string, which is turned into bytes at two
        // digits per byte. A null or empty string gives null rather than an empty array.
        String str = NativeLib.contactlessMifareRead(sec, blk, keyType, key, MM_LEN);
        if(str != null &&  !("".equals(str))) {
            return NumberUtil.hexStr2Bytes(str);
        }
        return null;
    }

    /**
     * The parameter MM_LEN hides the field, so the caller chooses how many leading bytes are
     * copied. A count above 6, or above keyA's length, throws ArrayIndexOutOfBoundsException. A
     * shorter count leaves the remaining old key bytes in place.
     */
    public void setKeyA(byte[] keyA, byte MM_LEN){
        System.arraycopy(keyA, 0, this.KEY_A, 0, MM_LEN);
    }

    public void setKeyB(byte[] keyB, byte MM_LEN){
        System.arraycopy(keyB, 0, this.KEY_B, 0, MM_LEN);
    }

    /**
     * value is handed straight to the native write as an int; MifareActivity passes the number
     * parsed from its value field.
     */
    public int writeBlock(byte sec, byte blk, byte keyType, int value){
        byte[] key = new byte[]{ (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF };
        if(keyType == KEY_TYPE_A) {
            System.arraycopy(KEY_A, 0, key, 0, MM_LEN);
        } else if (keyType == KEY_TYPE_B) {
            System.arraycopy(KEY_B, 0, key, 0, MM_LEN);
        }
        return NativeLib.contactlessMifareWrite(sec, blk, keyType, key, MM_LEN, value);
    }
}
