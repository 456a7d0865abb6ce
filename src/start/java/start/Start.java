package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.daldelin.ypos.usdk.MyService;
import com.daldelin.ypos.usdk.idcard.IDCardActivity;
import com.daldelin.ypos.usdk.mifare.MifareActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import ctrl.qa.debitwebview.MainActivity;

/**
 * Starts the program under Robolectric, as Android would (start.sh runs it): the property
 * start.target holds a client id, IDCardActivity or MifareActivity, start.seconds how long the
 * main looper runs. MainActivity gets the stored client id (none: a new device) and MyService's
 * binder, then the main looper runs for the given seconds while the URLs loaded into the page are
 * printed. A device screen's toasts are printed instead.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws InterruptedException {
        String target = System.getProperty("start.target", "");
        long seconds = Long.parseLong(System.getProperty("start.seconds", "10"));
        Application app = RuntimeEnvironment.getApplication();
        WebView webView = null;
        if (target.equals("IDCardActivity")) {
            Robolectric.buildActivity(IDCardActivity.class).setup();
        } else if (target.equals("MifareActivity")) {
            Robolectric.buildActivity(MifareActivity.class).setup();
        } else {
            if (!target.isEmpty()) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("persisted_clientid", target).commit();
            }
            MyService service = Robolectric.buildService(MyService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.daldelin.ypos.usdk", "com.daldelin.ypos.usdk.MyService"), service.onBind(new Intent()));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            webView = activity.webController.webView;
            Object bridge = shadowOf(webView).getJavascriptInterface(AppConfig.userAgentSuffix);
            System.out.println("JavaScript interface: " + AppConfig.userAgentSuffix + " (" + bridge.getClass().getSimpleName() + ")");
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String url = null;
        int toasts = 0;
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(20);
                looper.idleFor(Duration.ofMillis(20));
            } else {
                looper.runOneTask();
            }
            if (webView != null && !shadowOf(webView).getLastLoadedUrl().equals(url)) {
                url = shadowOf(webView).getLastLoadedUrl();
                System.out.println("Loaded: " + url);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
