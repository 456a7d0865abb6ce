/*
 * Runnable that loads one URL, or a javascript: snippet, into the activity's WebView; post it to
 * the UI thread, as CardReaderTask does.
 */
package app.config;

import ctrl.qa.debitwebview.MainActivity;

public final class LoadUrlTask implements Runnable {
    public final MainActivity activity;
    public final String url;

    @Override
    public final void run() {
        activity.webController.webView.loadUrl(url);
    }

    public LoadUrlTask(MainActivity mainActivity, String url) {
        this.activity = mainActivity;
        this.url = url;
    }
}
