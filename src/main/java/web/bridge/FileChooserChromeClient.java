/*
 * WebChromeClient for the app's WebView: it opens links meant for a new window in the same view,
 * forwards load progress to the loading overlay, and answers file inputs with a chooser offering
 * the gallery plus, when possible, the camera. The pending file callback is kept on the host
 * activity, and the chooser is started with request code 1.
 */
package web.bridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ctrl.qa.debitwebview.MainActivity;

import java.io.File;
import java.io.IOException;

public final class FileChooserChromeClient extends WebChromeClient {
    public final WebController controller;

    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        Message hrefMessage = webView.getHandler().obtainMessage();
        // The focused link's URL is read from the message data; with it, the link loads in this
        // view and true is returned, otherwise false declines the new window.
        webView.requestFocusNodeHref(hrefMessage);
        String url = hrefMessage.getData().getString("url");
        if (url != null) {
            controller.webView.loadUrl(url);
            return true;
        }
        return false;
    }

    public final void onProgressChanged(WebView webView, int progress) {
        controller.loadingOverlay.setBottomProgress(progress);
        super.onProgressChanged(webView, progress);
    }


    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        ValueCallback previousCallback = controller.host.filePathCallback;
        Intent intent = null;
        // An earlier callback still pending is answered with null, so its chooser is cancelled
        // before the new callback replaces it.
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        controller.host.filePathCallback = valueCallback;
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (captureIntent.resolveActivity(controller.host.getPackageManager()) != null) {
            File file = null;
            try {

                file = MainActivity.createImageFile();
                // The extra carries the photoUriString set by the previous call, since this call
                // updates it only below.
                captureIntent.putExtra("PhotoPath", controller.host.photoUriString);
            } catch (IOException unused) {
                // Without an image file the capture intent is not used.
            }
            if (file != null) {
                controller.host.photoUriString = "file:" + file.getAbsolutePath();
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                intent = captureIntent;
            }
        } else {
            // Without a resolving camera activity, the capture intent is still offered, but with
            // no output file.
            intent = captureIntent;
        }

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        Intent chooser = Intent.createChooser(pickIntent, null);
        if (intent != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
        }
        controller.host.startActivityForResult(chooser, 1);
        return true;
    }

    public FileChooserChromeClient(WebController webController) {
        super();
        this.controller = webController;
    }
}
