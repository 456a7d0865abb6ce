/*
 * Carries a single byte-array result as an extra under the RESULT key; getResult returns null if
 * setResult was never called.
 */
package com.daldelin.ypos.usdk.para;

import android.content.Intent;

public class OutputRFActivateResult extends BaseDecoration {
    public static final String RESULT = "rf 激活码";

    public OutputRFActivateResult(Intent intent) {
        super(intent);
    }

    public OutputRFActivateResult() {
    }

    public byte[] getResult() {
        return intent.getByteArrayExtra(RESULT);
    }

    public void setResult(byte[] result) {
        intent.putExtra(RESULT, result);
    }
}
