package com.daldelin.ypos.usdk.util;

public class NumberUtil {

    /**
     * The two bytes at offset as a big-endian (network order) short.
     */
    public static short byte2ToShort(byte[] bytes, int offset) {
        return (short) (((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF));
    }
}
