package web.bridge;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sparkitcs.debit.R;

import ctrl.qa.debitwebview.MainActivity;

import ui.progress.LoadingOverlay;

public final class WebController {
    public Activity activity;

    // instance fields
    public MainActivity host;
    public LoadingOverlay loadingOverlay;
    public WebView webView;
    public WebSettings settings;

    public WebController(Activity activity, LoadingOverlay loadingOverlay, MainActivity mainActivity) {

        this.activity = activity;
        this.loadingOverlay = loadingOverlay;
        this.host = mainActivity;
        this.webView = (WebView) this.activity.findViewById(R.id.webView);
        this.settings = this.webView.getSettings();
    }

    public static void handleError(WebController controller, int errorCode) {
        LoadingOverlay overlay;
        // -10 is an unsupported scheme: go back instead of showing the offline view.
        if (errorCode == -10) {
            // Posted 100 ms later on the calling thread's Looper instead of running immediately.
            new Handler().postDelayed(new BackNavigator(controller), 100);
            return;
        }
        overlay = controller.loadingOverlay;
        // Progress 100 hides the bottom bar. Then the page is hidden (4 is INVISIBLE) and the
        // offline view shown (0 is VISIBLE).
        overlay.setBottomProgress(100);
        overlay.webView.setVisibility(4);
        overlay.offlineView.setVisibility(0);
    }
    public final void configureCache() {
        WebSettings webSettings;
        // 1 is LOAD_CACHE_ELSE_NETWORK and -1 is LOAD_DEFAULT.
        int cacheMode = 1;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        Boolean valueOf = Boolean.valueOf(!(activeNetworkInfo != null && activeNetworkInfo.isConnected()));
        // Offline prefers the cache; online uses the default mode.
        if (valueOf) {
            webSettings = this.settings;
        } else {
            webSettings = this.settings;
            cacheMode = -1;
        }

        webSettings.setCacheMode(cacheMode);
    }
}
