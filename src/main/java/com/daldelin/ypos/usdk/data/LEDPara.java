/*
 * Stubs LED control: every request is ignored and returns false.
 */
package com.daldelin.ypos.usdk.data;

import com.daldelin.ypos.usdk.aidl.AidlLED;

public class LEDPara extends AidlLED.Stub {
    @Override
    public boolean enableLedIndex(int index, boolean enable) {
        return false;
    }
}
