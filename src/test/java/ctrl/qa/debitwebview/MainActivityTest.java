/*
 * Robolectric tests that drive MainActivity through its web page bridges, its lifecycle and the
 * system events it listens to. Each test calls start(), which stores an optional client id in the
 * default shared preferences, binds MyService, builds the activity and drains the main looper.
 * Tests then read the web view shadow's last loaded URL, call the JavaScript interfaces the
 * activity registered, or feed in broadcasts and activity results. The default preferences keep
 * their values between starts within one test, so a second start sees what the first one stored.
 * Hardware calls go to NativeLib, which reads its state from system properties that some tests set
 * and clear.
 */
package ctrl.qa.debitwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daldelin.ypos.usdk.MyService;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import web.bridge.DeviceBridge;
import web.bridge.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every expected page URL is this plus a page name and a slash, e.g. client "42" gives BASE +
     * "42/".
     */
    static final String BASE = "https://pay.portal.example/";

    /**
     * Starts MainActivity as Android would: with the client id stored (none: a new device) and
     * MyService's binder handed to its bind.
     */
    public static ActivityController<MainActivity> start(String clientId, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // A null id leaves the preference unset, so the activity treats the device as new and
        // opens the initialization page.
        if (clientId != null) {
            // commit() writes synchronously, so the id is in place before setup() creates the
            // activity.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("persisted_clientid", clientId).commit();
        }
        // The created service supplies the binder that the next line registers for this component
        // name, so the activity's bindService connects to it.
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.daldelin.ypos.usdk", "com.daldelin.ypos.usdk.MyService"), service.onBind(new Intent()));
        // setup() runs create, start, post-create and resume, so the page load and bridge
        // registration have already happened when it returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the tasks posted during startup, such as the service connection callback, so tests
        // see the settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Shortcut for tests that need neither a launch intent nor the lifecycle controller.
     */
    static MainActivity start(String clientId) {
        return start(clientId, null).get();
    }

    static String lastUrl(MainActivity activity) {
        // Events are sent to the page as "javascript:" URLs through loadUrl, so this returns
        // either the last page loaded or the last event dispatched.
        return shadowOf(activity.webController.webView).getLastLoadedUrl();
    }

    static <T> T bridge(MainActivity activity, String name) {
        // The cast is unchecked: T comes from the caller's declared type, so a wrong bridge class
        // fails when assigned, while instanceof checks see the real class. The name is the page
        // name: a client id, "initialization" or "demo".
        return (T) shadowOf(activity.webController.webView).getJavascriptInterface("_debit_android_" + name);
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Waits at most 20 seconds of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advances the looper's clock and then sleeps in real time, so work on background
            // threads (printing, card reading) can finish and post its results back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The condition is checked once more, so a loop that ended on the deadline fails with
        // "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    @After
    public void resetModes() {
        // These flags are static and outlive each activity; left set, they would change which page
        // later tests load.
        AppConfig.debugMode = false;
        AppConfig.testMode = false;
    }

    @Test
    public void storedClientIdLoadsItsPageWithJsBridge() {
        MainActivity activity = start("42");

        assertEquals(BASE + "42/", lastUrl(activity));
        // A client page gets a JsBridge registered under its own id.
        assertTrue(bridge(activity, "42") instanceof JsBridge);
        assertTrue(activity.nfcCard != null && activity.printer != null);
        WebSettings settings = activity.webController.settings;
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        // The suffix lets the page tell it is running inside the app.
        assertTrue(settings.getUserAgentString().endsWith(" AndroidApp"));
    }

    @Test
    public void newDeviceAndDebugModeLoadTheirOwnPages() {
        MainActivity device = start(null);
        // A new device gets the initialization page and a DeviceBridge instead of a JsBridge.
        assertEquals(BASE + "initialization/", lastUrl(device));
        assertTrue(bridge(device, "initialization") instanceof DeviceBridge);

        // Debug mode overrides the stored id: client "42" is given the demo page.
        AppConfig.debugMode = true;
        MainActivity debug = start("42");
        assertEquals(BASE + "demo/", lastUrl(debug));
        assertTrue(bridge(debug, "demo") instanceof JsBridge);
    }

    @Test
    public void deepLinkOpensOnlyTheAppsOwnHost() {
        String link = BASE + "42/orders/7";
        // A link on the app's own host is loaded as given, path included, instead of the client's
        // home page.
        assertEquals(link, lastUrl(start("42", new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get()));
        // The allowed part in a query, on another host, is not enough; nor the host without it.
        assertEquals(BASE + "42/", lastUrl(start("42", new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://elsewhere.example/?next=portal.example"))).get()));
        // The right host with an ftp scheme also falls back to the home page, so the scheme is
        // checked as well as the host.
        assertEquals(BASE + "42/", lastUrl(start("42", new Intent(Intent.ACTION_VIEW,
                Uri.parse("ftp://pay.portal.example/42/"))).get()));
    }

    @Test
    public void setIdStoresTheClientAndTheNextStartOpensItsPage() {
        MainActivity device = start(null);
        DeviceBridge bridge = bridge(device, "initialization");

        // setId stores the id in the default preferences and closes the activity.
        bridge.setId("77");

        assertTrue(device.isFinishing());
        // start(null) writes nothing, so the id "77" seen here comes only from what setId stored.
        MainActivity next = start(null);
        assertEquals(BASE + "77/", lastUrl(next));
        assertTrue(bridge(next, "77") instanceof JsBridge);
    }

    @Test
    public void qrScanResultReachesThePage() {
        MainActivity activity = start(null);
        DeviceBridge bridge = bridge(activity, "initialization");

        // The bridge launches zxing's scan intent for a result.
        bridge.scanQRcode();

        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("QR_CODE", scan.getStringExtra("SCAN_FORMATS"));
        // receiveResult answers with the request code the activity used, so the result reaches
        // onActivityResult as a real scan would.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "PAY-\"1\"").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The quotes in PAY-"1" are escaped as \" so the value stays one JavaScript string inside
        // the event's detail.
        assertEquals("javascript:dispatchEvent(new CustomEvent(\"__j_qrcode\", {detail: {value: \"PAY-\\\"1\\\"\"}}));",
                lastUrl(activity));

        // The terminal's own scanner answers with requestCode 0 and "data".
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("data", "T-9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastUrl(activity).contains("__j_qrcode\", {detail: {value: \"T-9\"}}"));
        // A cancelled zxing scan sends nothing.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Still the T-9 event: the cancelled scan loaded nothing new.
        assertTrue(lastUrl(activity).contains("T-9"));
    }

    @Test
    public void printSendsTheReceiptToThePrinterOnce() throws Exception {
        File out = File.createTempFile("printed", ".bin");
        // NativeLib reads this property at each print call and appends the printed bytes to the
        // file it names.
        System.setProperty("ndk.printer.out", out.getPath());
        try {
            MainActivity activity = start("42");
            JsBridge bridge = bridge(activity, "42");
            String receipt = "[{\"content-type\":\"txt\",\"size\":2,\"bold\":1,\"position\":\"center\",\"content\":\"RECEIPT 12.50\",\"border\":0}]";

            bridge.print(receipt);
            // The second call comes while the first is still printing, so it is turned away with
            // the "Print in progress" toast.
            bridge.print(receipt);

            assertEquals("Print in progress", ShadowToast.getTextOfLatestToast());
            // Printing runs off the main thread and clears the flag when it ends.
            idleUntil(() -> !activity.printing);
            // The output must be a non-empty whole number of 1152-byte blocks.
            assertTrue(out.length() > 0 && out.length() % 1152 == 0);

            // Without a printer handle nothing prints, and outside debug mode nothing is said.
            long printed = out.length();
            int toasts = ShadowToast.shownToastCount();
            activity.printer = null;
            bridge.print(receipt);
            // With no handle the flag is never set.
            assertFalse(activity.printing);
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertEquals(printed, out.length());
        } finally {
            // Cleared so later tests in this JVM do not append to this file.
            System.clearProperty("ndk.printer.out");
        }
    }

    @Test
    public void savedFilesGoToDownloadsUnderTheirBareName() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        MainActivity activity = start("42");
        JsBridge bridge = bridge(activity, "42");
        String data = Base64.encodeToString("%PDF-1.4".getBytes(), Base64.NO_WRAP);

        // A save that fails (here: a folder in the file's place) is made again when the storage permission is granted.
        File early = new File(downloads, "early.txt");
        // A directory at the file's path makes the write fail.
        early.mkdirs();
        bridge.saveFile(data, "early.txt");
        assertEquals("Could not save early.txt", ShadowToast.getTextOfLatestToast());
        // The folder is removed before permission is granted, so the second attempt can succeed.
        early.delete();
        // Request code 1 with all three results at 0 (PERMISSION_GRANTED) makes the activity
        // repeat the save that failed.
        activity.onRequestPermissionsResult(1, activity.requiredPermissions, new int[]{0, 0, 0});
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(early.toPath())));
        // The repeated save keeps the file name it was given and does not write under the name
        // "null".
        assertFalse(new File(downloads, "null").exists());

        // Only the last path part is kept, so the file lands directly in Downloads as receipt.txt.
        bridge.saveFile(data, "../../etc/receipt.txt");
        assertEquals("Saved receipt.txt", ShadowToast.getTextOfLatestToast());
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(downloads, "receipt.txt").toPath())));

        bridge.savePdf(data);
        // The generated name is "debit-", two digits, a capitalised three-letter word, then four
        // two-digit groups, all joined by dashes.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Saved debit-\\d\\d-[A-Z][a-z]{2}-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.pdf"));
        // The file name is taken back from the toast so the file can be located.
        String pdf = ShadowToast.getTextOfLatestToast().substring("Saved ".length());
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(downloads, pdf).toPath())));

        int toasts = ShadowToast.shownToastCount();
        // None of these names leaves a usable file name, and each is refused without any toast.
        for (String refused : new String[]{"", ".", "..", "dir/.."}) {
            bridge.saveFile(data, refused);
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void dataUsageReturnsTheRecordedDay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device's counters read -1 here: totals recorded before at -101 and -51 mean 100
        // bytes received and 50 sent since.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("data_received_previous", -101).putLong("data_sent_previous", -51).commit();
        MainActivity activity = start("42");
        // Records today's totals now instead of waiting for the timer.
        activity.recordDataUsage();
        // Stops the periodic recording so it cannot change the stored day during the assertions.
        activity.refreshTimer.cancel();

        // Timestamp now, direction 1, count 1, offset 0: today alone.
        JSONArray days = new JSONArray(((JsBridge) bridge(activity, "42")).dataUsage(System.currentTimeMillis(), 1, 1, 0));

        assertEquals(1, days.length());
        JSONObject today = days.getJSONObject(0);
        // Days are keyed by local midnight, the same value midnight(0) computes.
        assertEquals(midnight(0), today.getLong("date"));
        assertEquals(100, today.getLong("in"));
        assertEquals(50, today.getLong("out"));
    }

    /**
     * Local midnight shifted by whole days; Calendar.add rolls over month ends, so -3 on the 2nd
     * gives a day in the month before.
     */
    static long midnight(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return c.getTimeInMillis();
    }

    @Test
    public void dataUsageWalksDaysFromTheOffsetInTheDirection() throws Exception {
        MainActivity activity = start("42");
        activity.refreshTimer.cancel();
        // Days are stored under "data_received_" and "data_sent_" followed by that day's midnight
        // in milliseconds.
        activity.prefs.edit().putLong("data_received_" + midnight(-3), 7).putLong("data_sent_" + midnight(-3), 3).commit();
        JsBridge bridge = bridge(activity, "42");

        // Direction -1, count 3, offset 2: starts two days back and walks backwards, giving days
        // -2, -3 and -4.
        JSONArray back = new JSONArray(bridge.dataUsage(System.currentTimeMillis(), -1, 3, 2));
        assertEquals(3, back.length());
        assertEquals(midnight(-2), back.getJSONObject(0).getLong("date"));
        assertEquals(midnight(-3), back.getJSONObject(1).getLong("date"));
        assertEquals(7, back.getJSONObject(1).getLong("in"));
        assertEquals(3, back.getJSONObject(1).getLong("out"));
        assertEquals(midnight(-4), back.getJSONObject(2).getLong("date"));
        // A day with nothing stored reports 0.
        assertEquals(0, back.getJSONObject(2).getLong("in"));

        // Negative count and offset are folded; a count of 0 gives one day.
        JSONArray forward = new JSONArray(bridge.dataUsage(-midnight(-3), 1, -2, -1));
        assertEquals(midnight(-2), forward.getJSONObject(0).getLong("date"));
        assertEquals(midnight(-1), forward.getJSONObject(1).getLong("date"));
        assertEquals(1, new JSONArray(bridge.dataUsage(midnight(0), 1, 0, 0)).length());
    }

    @Test
    public void applicationDetailsGiveTheVersion() throws Exception {
        // The bridge reports the package's version name and version code.
        JSONObject details = new JSONObject(((JsBridge) bridge(start("42"), "42")).getApplicationDetails());

        assertEquals("1.0", details.getString("name"));
        assertEquals(1, details.getInt("code"));
    }

    @Test
    public void configurationIsStoredAndReadByTheNextStart() {
        MainActivity activity = start("42");
        JsBridge bridge = bridge(activity, "42");
        // "{}" is returned when no configuration has been stored for the client.
        assertEquals("{}", bridge.getConfiguration());
        // 10 is the threshold used when no configuration sets one.
        assertEquals(10, activity.lowBatteryThreshold);

        String configuration = "{\"android_LOW_BATTERY_THRESHOLD\":12,\"android_LOW_BATTERY_STOP_FUNCTIONING\":false,"
                + "\"android_LOW_BATTERY_EMIT_DOM_EVENT\":true}";
        // The configuration is stored for this client and the activity closes so that the next
        // start reads it.
        bridge.setConfiguration(configuration);

        assertTrue(activity.isFinishing());
        assertEquals(configuration, bridge.getConfiguration());
        MainActivity next = start("42");
        // All three stored values reach the new activity's fields.
        assertEquals(12, next.lowBatteryThreshold);
        assertFalse(next.stopOnLowBattery);
        assertTrue(next.emitBatteryEvent);
    }

    @Test
    public void debugModeStoresNoConfiguration() {
        AppConfig.debugMode = true;
        MainActivity activity = start(null);
        JsBridge bridge = bridge(activity, "demo");

        bridge.setConfiguration("{\"android_LOW_BATTERY_THRESHOLD\":12}");

        // In debug mode nothing is stored and the activity stays open.
        assertFalse(activity.isFinishing());
        assertEquals("{}", bridge.getConfiguration());
    }

    static void battery(int level, int status) {
        // With a scale of 100 the level is the percentage itself.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // Delivers the broadcast to the activity's registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String latestWarning() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Text of the most recent dialog, or null when no dialog has been shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posts, such as closing the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowBatteryWarningClosesTheAppAtTheThreshold() {
        MainActivity activity = start("42");

        // 9 is below the default threshold of 10, and with no stored configuration reaching it
        // makes the warning's Ok close the app.
        battery(9, BatteryManager.BATTERY_STATUS_DISCHARGING);

        assertEquals("The battery level has dropped below 10 %. Recharge to continue using the application", latestWarning());
        clickOk();
        assertTrue(activity.isFinishing());
    }

    static List<String> warnings() {
        List<String> warnings = new ArrayList<>();
        // Every dialog shown during the test, in the order it was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            warnings.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        return warnings;
    }

    @Test
    public void batteryWarningsClimbTheLadderOnceEach() {
        // Stores, for client 42, a configuration that turns on the battery DOM event.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("42/2131492929", "{\"android_LOW_BATTERY_EMIT_DOM_EVENT\":true}").commit();
        MainActivity activity = start("42");
        // Each step of 30, 25, 20 and 15 warns once: the second reading inside a step (29 after
        // 30, 24 after 25) adds nothing, and 11 is above the threshold of 10.
        for (int level : new int[]{50, 30, 29, 25, 24, 20, 15, 11}) {
            battery(level, BatteryManager.BATTERY_STATUS_DISCHARGING);
        }
        assertEquals(List.of("The battery level has dropped below 30%. ", "The battery level has dropped below 25%. ",
                "The battery level has dropped below 20%. ", "The battery level has dropped below 15%. "), warnings());
        // With the DOM event turned on, the page also receives __j_battery_low with value true.
        assertEquals("javascript:dispatchEvent(new CustomEvent(\"__j_battery_low\", {detail: {value:true}}));", lastUrl(activity));

        // Above 30 % the ladder starts again; charging past 95 % warns once, and Ok leaves the app open.
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(96, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(97, BatteryManager.BATTERY_STATUS_CHARGING);
        // One new warning: 96 while charging warns, and 97 does not warn again.
        assertEquals(5, warnings().size());
        assertEquals("The battery level is above 95%. ", latestWarning());
        clickOk();
        assertFalse(activity.isFinishing());
        // Having climbed back above 30 %, the page gets a battery event with value false.
        assertTrue(lastUrl(activity).contains("value:false"));
        battery(29, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Rising to 60 re-armed the ladder, so 29 warns at the 30 % step again.
        assertEquals("The battery level has dropped below 30%. ", latestWarning());
    }

    @Test
    public void pagesUnderTheBaseUrlLoadInPlaceAndOthersGoToAnApp() {
        MainActivity activity = start("42");
        WebView webView = activity.webController.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        client.onPageStarted(webView, BASE + "42/orders", null);
        // Loading a page under BASE shows the spinner.
        assertEquals(View.VISIBLE, activity.webViewHelper.spinner.getVisibility());
        // At 70 % the spinner gives way to the bottom progress bar, which is hidden at 100.
        chrome.onProgressChanged(webView, 70);
        assertEquals(View.VISIBLE, activity.webViewHelper.bottomProgress.getVisibility());
        assertEquals(View.INVISIBLE, activity.webViewHelper.spinner.getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, activity.webViewHelper.bottomProgress.getVisibility());

        client.onPageStarted(webView, "https://elsewhere.example/help", null);
        // A URL outside BASE is handed to another app; with none able to open it, a "No app found"
        // dialog is shown.
        assertEquals("No app found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/help"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Once a browser resolves the view intent, the same URL is opened in it instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        client.onPageStarted(webView, "https://elsewhere.example/help", null);
        assertEquals("https://elsewhere.example/help", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    static WebResourceRequest request(String url) {
        // A main-frame GET for the given URL, with no redirect, gesture or headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    static WebResourceError error(int code) {
        // An error carrying only the given code and the description "error <code>".
        return new WebResourceError() {
            public int getErrorCode() {
                return code;
            }

            public CharSequence getDescription() {
                return "error " + code;
            }
        };
    }

    @Test
    public void loadErrorsShowTheOfflineViewOrGoBack() {
        MainActivity activity = start("42");
        WebView webView = activity.webController.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Lets the error handling choose goBack.
        shadowOf(webView).setCanGoBack(true);

        // An error on a resource other than the page's own URL leaves the offline view hidden.
        client.onReceivedError(webView, request(BASE + "42/logo.png"), error(-2));
        assertEquals(View.GONE, activity.webViewHelper.offlineView.getVisibility());

        // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME; for this error the activity goes back
        // instead of showing the offline view.
        client.onReceivedError(webView, request(BASE + "42/"), error(-10));
        // The goBack runs only after the main looper advances.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(View.GONE, activity.webViewHelper.offlineView.getVisibility());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP: on the page itself this swaps the web view for
        // the offline view.
        client.onReceivedError(webView, request(BASE + "42/"), error(-2));
        assertEquals(View.VISIBLE, activity.webViewHelper.offlineView.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Back first follows the web view's history, and closes the activity only when there is
        // none.
        activity.onBackPressed();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserAnswersThePageWithThePickedFile() {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        MainActivity activity = start("42");
        WebView webView = activity.webController.webView;
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Object> answers = new ArrayList<>();
        // The callbacks record what they receive, marking null answers so the order of answers can
        // be checked.
        ValueCallback<Uri[]> first = value -> answers.add(value == null ? "first:null" : value);
        ValueCallback<Uri[]> second = value -> answers.add(value == null ? "second:null" : value[0].toString());

        assertTrue(chrome.onShowFileChooser(webView, first, null));
        assertTrue(chrome.onShowFileChooser(webView, second, null));
        // A new chooser first answers the pending callback with null, so the page is never left
        // waiting.
        assertEquals("first:null", answers.get(0));

        // With a camera app the photo file is offered as the capture's output.
        Intent capture = new Intent("android.media.action.IMAGE_CAPTURE");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(capture, camera);
        ValueCallback<Uri[]> photo = value -> answers.add(value[0].toString());
        chrome.onShowFileChooser(webView, photo, null);
        assertEquals("second:null", answers.get(1));
        ShadowActivity.IntentForResult started;
        do {
            // Skips other activities started for a result until the first chooser is reached.
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (!Intent.ACTION_CHOOSER.equals(started.intent.getAction()));
        // The page is offered the image picker, with the camera as an initial choice.
        assertEquals(1, started.requestCode);
        Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
        Intent offeredCapture = (Intent) started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(capture.getAction(), offeredCapture.getAction());
        Uri output = offeredCapture.getParcelableExtra("output");
        // With no data in the result, the answer is the photo file that was offered to the camera.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("file:" + output.getPath(), answers.get(2));
        // The callback is cleared once answered, so a later result has no one to answer.
        assertNull(activity.filePathCallback);

        ValueCallback<Uri[]> picked = value -> answers.add(value[0].toString());
        chrome.onShowFileChooser(webView, picked, null);
        // A picked item is passed back as its own content URI.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/42")));
        assertEquals("content://media/42", answers.get(3));
    }

    @Test
    public void cacheFollowsConnectivityAndDestroyReleasesAll() {
        ActivityController<MainActivity> controller = start("42", null);
        MainActivity activity = controller.get();
        WebView webView = activity.webController.webView;
        // While a network is available, the cache mode is the default.
        assertEquals(WebSettings.LOAD_DEFAULT, activity.webController.settings.getCacheMode());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Resuming reads connectivity again; with no active network, pages are served from the
        // cache when possible.
        controller.pause().resume();
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, activity.webController.settings.getCacheMode());

        // Clearing first shows that today's usage was written during destroy.
        activity.prefs.edit().clear().commit();
        // Destroy destroys the web view, drops the reference to it and clears the active flag.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(activity.webController.webView);
        assertFalse(activity.active);
        assertTrue(activity.prefs.contains("data_received_" + midnight(0)));
    }
}
