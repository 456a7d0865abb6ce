/*
 * Stores one RF card type as an int extra on the wrapped Intent; getRFCardType returns -1 when no
 * type has been set.
 */
package com.daldelin.ypos.usdk.para;

import android.content.Intent;

public class OutputRFCardPassInfo extends BaseDecoration {
    private static final String CARD_TYPE_FLAG = "cardType";

    public OutputRFCardPassInfo(Intent intent) {
        super(intent);
    }

    public int getRFCardType() {
        return intent.getIntExtra(CARD_TYPE_FLAG, -1);
    }

    public void setRFCardType(int cardType) {
        intent.putExtra(CARD_TYPE_FLAG, cardType);
    }

}
