/*
 * Callback that receives a card search's result code and card type.
 */
package com.daldelin.ypos.usdk.idcard;

public interface PiccReaderCallback {
    void onSearchResult(int result, int cardType);
}
