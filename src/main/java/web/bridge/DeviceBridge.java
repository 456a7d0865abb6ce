/*
 * Methods exposed to page JavaScript: one starts the activity's QR scan, the other stores a client
 * id in preferences and closes the activity.
 */
package web.bridge;

import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.sparkitcs.debit.R;

import app.config.AppConfig;

import ctrl.qa.debitwebview.MainActivity;

public final class DeviceBridge {
    public MainActivity activity;

    @JavascriptInterface
    public final void scanQRcode() {
        this.activity.startQrScan();
    }


    @JavascriptInterface
    public final void setId(String id) {
        // In test mode the id is ignored; otherwise commit writes synchronously, so the value is
        // saved before finish runs.
        if (!AppConfig.testMode) {

            SharedPreferences.Editor edit = activity.prefsEditor;
            edit.putString(activity.getString(R.string.persisted_clientid), id);
            edit.commit();
            activity.finish();
        }
    }

    public DeviceBridge(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }
}
