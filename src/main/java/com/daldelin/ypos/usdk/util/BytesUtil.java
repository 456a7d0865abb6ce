package com.daldelin.ypos.usdk.util;

public class BytesUtil {

    /**
     * Packs the first len ASCII hex digits two to a byte, the first digit in the high half:
     * "1234" gives {0x12, 0x34}. An odd count leaves the last low half 0.
     */
    public static byte[] ASCII_To_BCD(byte[] ascii, int len) {
        byte[] bcd = new byte[(len + 1) / 2];
        for (int i = 0; i < len; i++) {
            int digit = Character.digit(ascii[i], 16);
            bcd[i / 2] |= (byte) (i % 2 == 0 ? digit << 4 : digit);
        }
        return bcd;
    }
}
