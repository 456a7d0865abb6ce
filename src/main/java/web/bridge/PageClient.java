package web.bridge;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sparkitcs.debit.R;

import app.config.AppConfig;

public final class PageClient extends WebViewClient {
    public final WebController controller;
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
     WebController webController = controller;
        // Only pages under baseUrl stay in the WebView and start the loading animation.
        if (url.startsWith(AppConfig.baseUrl)) {
            webController.loadingOverlay.setLoading(true);
            return;
        }
        // Links outside the base URL are handed to another app.
        webView.stopLoading();
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            if (intent.resolveActivity(webController.activity.getPackageManager()) != null) {
                webController.activity.startActivity(intent);
                return;
            }
            // Shown when no installed app can open the link.
            new AlertDialog.Builder(webController.activity).setTitle(R.string.noapp_heading).setMessage(R.string.noapp_description).show();
        } catch (Exception unused) {
            // If parsing the link or starting the app throws, the same dialog is shown.
            new AlertDialog.Builder(webController.activity).setTitle(R.string.noapp_heading).setMessage(R.string.noapp_description).show();
        }
    }

    @Deprecated
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        WebController webController;
        // Handled here only below API 23. Newer versions report errors through the overload below.
        if (Build.VERSION.SDK_INT < 23) {

            webController = controller;
            WebController.handleError(webController, errorCode);
        }
    }

    @TargetApi(23)
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        WebController webController;
        if (Build.VERSION.SDK_INT >= 23) {
            String url = webResourceRequest.getUrl().toString();
            // Only failures of the main page are handled. Errors for other resources on the page
            // are ignored.
            if (webView.getUrl().equals(url)) {
                webController = controller;
                WebController.handleError(webController, webResourceError.getErrorCode());
            }
        }
    }

    public PageClient(WebController webController) {
        super();
        this.controller = webController;
    }
}
