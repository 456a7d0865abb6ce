/*
 * WebViewClient that keeps navigation inside the app only for URLs under AppConfig.baseUrl,
 * showing the loading overlay for them, and hands other URLs to an outside app. Load errors for
 * the main page go to WebController.handleError.
 */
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
        if (url.startsWith(AppConfig.baseUrl)) {
            // setLoading(true) also clears revealed, so this page's progress can reveal it again.
            controller.loadingOverlay.setLoading(true);
            return;
        }
        // Links outside the base URL are handed to another app.
        webView.stopLoading();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Without an app to open the URL, or on any exception, a dialog reports that no app is
            // available.
            if (intent.resolveActivity(controller.activity.getPackageManager()) != null) {
                controller.activity.startActivity(intent);
                return;
            }
            new AlertDialog.Builder(controller.activity).setTitle(R.string.noapp_heading).setMessage(R.string.noapp_description).show();
        } catch (Exception unused) {
            new AlertDialog.Builder(controller.activity).setTitle(R.string.noapp_heading).setMessage(R.string.noapp_description).show();
        }
    }

    @Deprecated
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Acts only before M; from M on, the request-based overload below receives the errors, so
        // each error is handled once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            WebController.handleError(controller, errorCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String url = webResourceRequest.getUrl().toString();
            // Only a failure of the page's own URL counts; failed images, scripts and other
            // sub-requests leave the page shown.
            if (webView.getUrl().equals(url)) {
                WebController.handleError(controller, webResourceError.getErrorCode());
            }
        }
    }

    public PageClient(WebController webController) {
        super();
        this.controller = webController;
    }
}
