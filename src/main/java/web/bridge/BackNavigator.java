/*
 * Runnable that steps the controller's WebView back one page if it has history; handleError posts
 * it with a short delay.
 */
package web.bridge;

public final class BackNavigator implements Runnable {
    public final WebController controller;

    @Override
    public final void run() {
            if (controller.webView.canGoBack()) {
                controller.webView.goBack();
            }
    }

    public BackNavigator(WebController webController) {
        this.controller = webController;
    }
}
