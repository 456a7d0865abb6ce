package com.daldelin.ypos.usdk.util;

import com.daldelin.ypos.usdk.idcard.NumberUtil;

public class StringUtil {

    /**
     * Two upper-case hex digits a byte.
     */
    public static String toHexString(byte[] bytes) {
        return NumberUtil.byte2HexStr(bytes);
    }
}
