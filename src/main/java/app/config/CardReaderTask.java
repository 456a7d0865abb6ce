/*
 * Polls the card reader while the activity's active flag stays set, handing each card number read
 * to the page as a card-number event; a RemoteException is logged and polling continues.
 */
package app.config;

import android.os.RemoteException;

import ctrl.qa.debitwebview.MainActivity;

import org.json.JSONObject;

public final class CardReaderTask implements Runnable {
    public final MainActivity activity;

    @Override
    public final void run() {
        while (activity.active) {
            try {
                String swipeCardNo = activity.nfcCard.getSwipeCardNo(30, false, 50);
                // The reader reports "FFFFFF" or "timeout" instead of a card number.
                if (!swipeCardNo.equalsIgnoreCase("FFFFFF") && !swipeCardNo.equalsIgnoreCase("timeout")) {
                    // quote escapes the number as a JavaScript string literal, and the load runs
                    // on the UI thread, where WebView calls belong.
                    activity.runOnUiThread(new LoadUrlTask(activity, "javascript:dispatchEvent(new CustomEvent(\"card-number\", {detail: {value: " + JSONObject.quote(swipeCardNo) + "}}));"));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public CardReaderTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
