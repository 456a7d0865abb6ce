package ctrl.qa.debitwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.daldelin.ypos.usdk.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import web.bridge.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void storedClientIdLoadsItsPageWithJsBridge() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("persisted_clientid", "42").commit();
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.daldelin.ypos.usdk", "com.daldelin.ypos.usdk.MyService"), service.onBind(new Intent()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://pay.portal.example/42/", shadowOf(activity.webController.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webController.webView).getJavascriptInterface("_debit_android_42") instanceof JsBridge);
        assertTrue(activity.nfcCard != null && activity.printer != null);
    }
}
