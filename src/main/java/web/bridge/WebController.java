/*
 * Holds the WebView, its settings and the loading overlay for the host activity, and offers two
 * helpers: handleError, which either steps back or swaps the page for the offline view, and
 * configureCache, which picks a cache mode from current connectivity.
 */
package web.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sparkitcs.debit.R;

import ctrl.qa.debitwebview.MainActivity;

import ui.progress.LoadingOverlay;

public final class WebController {
    public Activity activity;

    public MainActivity host;
    public LoadingOverlay loadingOverlay;
    public WebView webView;
    public WebSettings settings;

    public WebController(Activity activity, LoadingOverlay loadingOverlay, MainActivity mainActivity) {

        this.activity = activity;
        this.loadingOverlay = loadingOverlay;
        this.host = mainActivity;
        // findViewById needs the activity's layout set first; otherwise the lookup returns null.
        this.webView = (WebView) this.activity.findViewById(R.id.webView);
        this.settings = this.webView.getSettings();
    }

    public static void handleError(WebController controller, int errorCode) {
        // An unsupported scheme goes back instead of showing the offline view.
        if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            // new Handler() binds to the calling thread's looper; BackNavigator runs there after
            // 100 ms.
            new Handler().postDelayed(new BackNavigator(controller), 100);
            return;
        }
        LoadingOverlay overlay = controller.loadingOverlay;
        // Progress 100 hides the bottom bar. Then the page is hidden and the offline view shown.
        overlay.setBottomProgress(100);
        overlay.webView.setVisibility(View.INVISIBLE);
        overlay.offlineView.setVisibility(View.VISIBLE);
    }
    public final void configureCache() {
        // Cached pages are served even when stale; the network is used only for misses.
        int cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        boolean offline = !(activeNetworkInfo != null && activeNetworkInfo.isConnected());
        // Offline prefers the cache; online uses the default mode.
        if (!offline) {
            cacheMode = WebSettings.LOAD_DEFAULT;
        }

        this.settings.setCacheMode(cacheMode);
    }
}
