/*
 * Methods exposed to page JavaScript that read or write app preferences, report app details, start
 * printing, and save base64 data as files. Results return to the page as JSON strings, and
 * setConfiguration stores data under the same key getConfiguration reads, then closes the
 * activity.
 */
package web.bridge;

import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.sparkitcs.debit.R;

import app.config.AppConfig;

import ctrl.qa.debitwebview.MainActivity;
import ctrl.qa.debitwebview.PrintTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {
    public MainActivity activity;

    @JavascriptInterface
    public final String dataUsage(long startTime, int direction, int count, int offsetDays) {
        JSONArray array = new JSONArray();
        startTime = Math.abs(startTime);
        count = Math.abs(count);
        offsetDays = Math.abs(offsetDays);
        // Negative inputs are made positive, so only direction chooses the way; a count of 0 still
        // returns one day.
        long step = direction < 0 ? -1 : 1;
        int days = count == 0 ? 1 : count;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(startTime));
        // Zeroing the time of day truncates to local midnight, which the per-day keys use.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTime().getTime();
        // For example, offsetDays 2 with a negative direction moves back two days.
        time += offsetDays * DateUtils.DAY_IN_MILLIS * step;
        int index = 0;
        while (true) {
            if (index >= days) {
                break;
            }
            String sentKey = activity.getString(R.string.data_sent_prefix) + time;
            String receivedKey = activity.getString(R.string.data_received_prefix) + time;
            try {
                JSONObject entry = new JSONObject();
                entry.put("date", time);
                entry.put("out", activity.prefs.getLong(sentKey, 0));
                entry.put("in", activity.prefs.getLong(receivedKey, 0));
                array.put(entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each step moves a full day; for example, count 3, direction -1 and offsetDays 0 from
            // a Wednesday give Wednesday, Tuesday and Monday.
            if (step < 0) {
                time -= DateUtils.DAY_IN_MILLIS;
            } else {
                time += DateUtils.DAY_IN_MILLIS;
            }

            index++;
        }
        return array.toString();
    }

    @JavascriptInterface
    public final String getApplicationDetails() {
        JSONObject details = new JSONObject();
        try {

            details.put("name", activity.versionName);
            details.put("code", activity.versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
            this.activity.showDebugToast(e.getMessage());
        }
        return details.toString();
    }

    @JavascriptInterface
    public final String getConfiguration() {
        // Returns the stored configuration, or "{}" when nothing is stored.
        return activity.prefs.getString(activity.configKey, "{}");
    }

    @JavascriptInterface
    public final void print(String text) {
        this.activity.showDebugToast("Print command received");
        this.activity.showDebugToast(text);
        if (this.activity.printer == null) {
            this.activity.showDebugToast("No printer handle");
        } else if (this.activity.printing) {
            Toast.makeText(this.activity.getApplicationContext(), "Print in progress", Toast.LENGTH_LONG).show();
        } else {
            // The flag is set before the thread starts, so a second call meanwhile gets the
            // in-progress toast instead of a second print.
            this.activity.printing = true;
            new Thread(new PrintTask(this.activity, text)).start();
        }
    }

    @JavascriptInterface
    public final void savePdf(String data) {
        // The name embeds the current local time to the second, so saves in different seconds get
        // different names.
        activity.saveBase64File(data, "debit-" + new SimpleDateFormat("dd-MMM-yy-HH-mm-ss", Locale.US).format(new Date()) + ".pdf");
    }

    @JavascriptInterface
    public final void saveFile(String data, String fileName) {
        // Only the last path part is kept, so a/b/report.pdf becomes report.pdf; empty, . and ..
        // are refused, while null is passed on.
        String name = fileName == null ? null : new File(fileName).getName();
        if (name != null && (name.isEmpty() || name.equals(".") || name.equals(".."))) {
            return;
        }
        activity.saveBase64File(data, name);
    }


    @JavascriptInterface
    public final void setConfiguration(String configuration) {
        // Ignored in test mode; otherwise commit writes synchronously before the activity is
        // finished.
        if (!AppConfig.testMode) {
            SharedPreferences.Editor edit = activity.prefsEditor;
            edit.putString(activity.configKey, configuration);
            edit.commit();
            activity.finish();
        }
    }


    public JsBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
