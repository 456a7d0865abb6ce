/*
 * Hosts a web application in a WebView and links it to a payment terminal's card reader and
 * printer, the battery state, the barcode scanner and the downloads folder. onCreate requests
 * permissions, starts a timer that adds network traffic to per-day totals in shared preferences,
 * and picks the start URL from the stored client id. It then wires a JavaScript bridge and page
 * clients into the WebView, binds the device service and registers the battery receiver. Scanner,
 * file chooser and permission results come back through onActivityResult and
 * onRequestPermissionsResult, and reach the page as DOM events or pending callbacks. onDestroy
 * undoes each of these steps.
 */
package ctrl.qa.debitwebview;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.daldelin.ypos.usdk.aidl.AidlDeviceService;
import com.daldelin.ypos.usdk.aidl.AidlNFCCard;
import com.daldelin.ypos.usdk.aidl.AidlPrinter;
import com.sparkitcs.debit.R;

import app.config.AppConfig;
import app.config.CardReaderTask;
import app.config.FinishOnClickListener;
import ui.progress.LoadingOverlay;
import web.bridge.DeviceBridge;
import web.bridge.FileChooserChromeClient;
import web.bridge.JsBridge;
import web.bridge.PageClient;
import web.bridge.WebController;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    public String versionName = "";
    public int versionCode = -1;
    /**
     * Cleared by PrintTask when a print job finishes, fails or cannot be sent.
     */
    public boolean printing = false;
    /**
     * Set once an ACTION_VIEW intent with non-empty data has been seen; while true, onCreate loads
     * the base URL instead of the link.
     */
    public boolean launchUrlHandled = false;

    /**
     * Configuration and UI
     */
    public static final int defaultIndex = 0;
    public String appTag = "jim-main";
    public SharedPreferences prefs = null;
    public SharedPreferences.Editor prefsEditor = null;
    public boolean charging = false;
    public double batteryLevel;
    /**
     * Band of the last battery dialog: 0 none, 1 to 4 for the 30, 25, 20 and 15 percent bands, 5
     * at or below lowBatteryThreshold, 6 at or above 95 percent; repeated broadcasts in the same
     * band show no new dialog.
     */
    public int lastBatteryAlert = 0;
    /**
     * Set false in onDestroy; volatile so other threads see the change.
     */
    public volatile Boolean active = true;
    /**
     * Preference key of the JSON string holding the battery flags read at the end of onCreate.
     */
    public String configKey;
    public WebController webController;
    public LoadingOverlay webViewHelper;

    /**
     * These three defaults stay in force when their key is missing from the stored JSON.
     */
    public int lowBatteryThreshold = 10;
    public boolean stopOnLowBattery = true;
    public boolean emitBatteryEvent = false;
    public Timer refreshTimer;

    /**
     * AIDL device service
     */
    public AidlDeviceService deviceService = null;

    /**
     * Card reader
     */
    public AidlNFCCard nfcCard = null;
    /**
     * Uid whose per-app traffic counters recordDataUsage reads.
     */
    public final int appUid = android.os.Process.myUid();

    /**
     * Printer
     */
    public AidlPrinter printer = null;

    /**
     * Pending file chooser callback; onActivityResult delivers request code 1 to it once and then
     * clears it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Used as the chosen file when a file chooser result arrives without a data intent, as after a
     * camera capture.
     */
    public String photoUriString = null;

    /**
     * A save that failed, kept for when the storage permission is granted
     */
    public String pendingSaveContents, pendingSaveName;

    /**
     * True only when no client id is stored outside debug mode; it selects the initialization URL
     * and DeviceBridge in onCreate.
     */
    public Boolean needsInitialization = false;

    /**
     * Shared by the onCreate request and the storage branch of onRequestPermissionsResult.
     */
    public int permissionRequestCode = 1;

    /**
     * Permissions needed
     */
    public String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
            Manifest.permission.CAMERA
    };

    /**
     * Called when the service is connected
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            showDebugToast("Service connected");
            // Get the device service interface from the binder
            deviceService = AidlDeviceService.Stub.asInterface(service);
            // Now control the card reader and payment
            try {

                // Both handles come from the same binder; if getNFCCard throws, the card reader
                // thread is not started and printer stays null.
                nfcCard = AidlNFCCard.Stub.asInterface(deviceService.getNFCCard());
                showDebugToast("Got AidlNFCCard");

                // Spawn the card reader
                new Thread(new CardReaderTask(MainActivity.this)).start();

                // PrintTask calls print on this handle, so printing only works after this line has
                // run.
                printer = AidlPrinter.Stub.asInterface(deviceService.getPrinter());
                showDebugToast("Got AidlPrinter");

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Called when the connection with the service disconnect unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only shows a debug toast; deviceService, nfcCard and printer keep their old
            // references.
            showDebugToast("Service disconnected");
        }
    };


    /**
     * Walks back through the WebView history first and leaves the activity only when there is
     * none.
     */
    @Override
    public void onBackPressed() {
        WebView webView = webController.webView;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when the activity is created.
     * Sets up permissions, preferences, the web view, the device service and battery monitoring
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Lift the VM policy restrictions (e.g. on sharing file:// URIs)
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // A builder with nothing enabled yields a VM policy with no checks, which replaces any
        // policy set before.
        StrictMode.setVmPolicy(builder.build());

        // Request permissions
        if (requiredPermissions != null) {
            // The first permission not yet granted stops the loop, and then all three are
            // requested together; the answer arrives in onRequestPermissionsResult.
            boolean granted = true;
            for (String permission : requiredPermissions) {
                if (permission == null) {
                    // A null entry is rejected before checkPermission is called.
                    throw new IllegalArgumentException("permission is null");
                }
                if (checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
            }
        }

        /**
         * Version info
         */
        try {
            // On NameNotFoundException the defaults "" and -1 stay.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /**
         * Preferences
         */
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        /**
         * Timed task to update internet usage
         */
        refreshTimer = new Timer();
        // prefs is assigned above, so the first run can read it. That run happens at once, then
        // repeats every data_usage_period_seconds seconds on the timer thread; a value of 60 gives
        // a period of 60000 ms.
        refreshTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        recordDataUsage();
                    }
                },
                0, MainActivity.this.getResources().getInteger(R.integer.data_usage_period_seconds) * 1000L);

        // Initial view ...
        setTheme(R.style.AppTheme_NoActionBar);

        // The theme is set before super.onCreate and setContentView so the window uses it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Load preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Base URL

        String clientId;
        // Debug mode uses the demo client id and forces test mode. Otherwise the persisted client
        // id is read, and an empty value marks a new device that gets the initialization client
        // id.
        if (AppConfig.debugMode) {
            clientId = getString(R.string.demo_client_id);
            AppConfig.testMode = true;
        } else {
            clientId = prefs.getString(getString(R.string.persisted_clientid), "");
            if (clientId.isEmpty()) {
                // New device
                needsInitialization = true;
                clientId = getString(R.string.clientid_debit_initialization);
                prefsEditor = prefs.edit();
            } else {
                prefsEditor = prefs.edit();
            }
        }
        // The same client id suffix names the JavaScript interface added to the WebView further
        // down.
        AppConfig.suffix = clientId;
        AppConfig.userAgentSuffix = getString(R.string.javascript_interface_prefix) + AppConfig.suffix;
        // Key of the stored configuration flags
        configKey = AppConfig.suffix + "/2131492929";
        // Initialization wins. Otherwise production uses url_prd followed by the client id and a
        // slash, so client id abc gives url_prd + "abc/", and debug mode uses url_demo.
        String baseUrl;
        if (needsInitialization) {
            baseUrl = getString(R.string.client_initialization_url);
        } else {
            if (!AppConfig.debugMode) {
                baseUrl = getString(R.string.url_prd) + clientId + "/";
            } else {
                baseUrl = getString(R.string.url_demo);
            }
        }
        // isAppUrl and every fallback load below read this value.
        AppConfig.baseUrl = baseUrl;

        webViewHelper = new LoadingOverlay(MainActivity.this);
        webController = new WebController(MainActivity.this, webViewHelper, MainActivity.this);

        {
            // Sets the recents entry to the app name, the launcher icon and the theme's primary
            // color; the bitmap is recycled once the TaskDescription holds it.
            Bitmap icon = BitmapFactory.decodeResource(
                    webViewHelper.activity.getResources(),
                    R.mipmap.ic_launcher);
            TypedValue typedValue = new TypedValue();
            webViewHelper.activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

            // set the color
            int color = typedValue.data;
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(webViewHelper.activity.getResources().getString(R.string.app_name), icon, color);
            webViewHelper.activity.setTaskDescription(td);
            icon.recycle();
        }

        try {

            // Opened from a link?
            Intent intent = getIntent();
            String action = intent.getAction();

            // Only an ACTION_VIEW intent that has not been handled yet can replace the default
            // start page.
            if (launchUrlHandled || action == null || !action.equals(Intent.ACTION_VIEW)) {
                // DEFAULT load URL
                webController.webView.loadUrl(AppConfig.baseUrl);
            } else {

                Uri data = intent.getData();
                String url;
                if (null != data) {
                    url = data.toString();
                } else {
                    url = "";
                }
                // A link is loaded only if it contains AppConfig.allowedUrlPart and isAppUrl finds
                // an http or https link on the base URL's host; any other link, or empty data,
                // loads the base URL.
                if (!url.equals("")) {
                    launchUrlHandled = true;
                    // Open the link only if it contains the allowed URL part
                    if (!url.equals("") && url.contains(AppConfig.allowedUrlPart) && isAppUrl(data)) {
                        webController.webView.loadUrl(url);
                    } else {
                        webController.webView.loadUrl(AppConfig.baseUrl);
                    }
                } else {
                    webController.webView.loadUrl(AppConfig.baseUrl);
                }
            }

        } catch (Exception e) {
            // Any exception while reading the intent still leaves the base URL loading.
            webController.webView.loadUrl(AppConfig.baseUrl);
        }

        // Web view setup
        {
            WebView webView = webController.webView;
            Object bridge;
            // A new device gets DeviceBridge and a configured one gets JsBridge. Either is exposed
            // under AppConfig.userAgentSuffix.
            if (needsInitialization) {
                bridge = new DeviceBridge(webController.host);
            } else {
                bridge = new JsBridge(webController.host);
            }
            webView.addJavascriptInterface(bridge, AppConfig.userAgentSuffix);
            CookieManager.getInstance().setAcceptCookie(true);
            webController.settings.setJavaScriptEnabled(true);
            webController.settings.setSupportMultipleWindows(true);
            webController.settings.setDomStorageEnabled(true);
            webController.settings.setAppCachePath(webController.activity.getApplicationContext().getCacheDir().getAbsolutePath());
            webController.settings.setAppCacheEnabled(true);
            webController.settings.setDatabaseEnabled(true);
            if (AppConfig.allowMixedContent) {
                webController.settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webController.configureCache();
            // Appends a space and AppConfig.customUserAgent to the WebView's default user agent.
            if (AppConfig.appendUserAgent) {
                String userAgent = webController.settings.getUserAgentString();
                String newUserAgent = AppConfig.appendUserAgent ? userAgent + " " + AppConfig.customUserAgent : userAgent;
                webController.settings.setUserAgentString(newUserAgent);
            }
            // Both clients wrap the same webController, which holds the settings and WebView
            // configured above.
            webView.setWebChromeClient(new FileChooserChromeClient(webController));
            webView.setWebViewClient(new PageClient(webController));
        }


        // Card reader related

        /**
         * Start card reader services
         */
        Intent intent = new Intent();
        // The service is named by an explicit component. BIND_AUTO_CREATE starts it if needed, and
        // onServiceConnected receives the binder.
        ComponentName componentName = new ComponentName("com.daldelin.ypos.usdk", "com.daldelin.ypos.usdk.MyService");
        intent.setComponent(componentName);
        // BIND_AUTO_CREATE
        getApplicationContext().bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
        // after registering.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Application configuration flags
        String json = prefs.getString(configKey, "{}");
        // Each flag is read on its own, so a missing or mistyped key keeps only that field's
        // default. With no stored value, "{}" parses but every get throws, so all three defaults
        // stay; malformed JSON keeps them too.
        try {
            JSONObject obj = new JSONObject(json);
            try {
                lowBatteryThreshold = obj.getInt("android_LOW_BATTERY_THRESHOLD");
            } catch (JSONException e) {
                e.printStackTrace();
                showDebugToast(e.getMessage());
            }
            try {
                stopOnLowBattery = obj.getBoolean("android_LOW_BATTERY_STOP_FUNCTIONING");
            } catch (JSONException e) {
                e.printStackTrace();
                showDebugToast(e.getMessage());
            }

            try {
                emitBatteryEvent = obj.getBoolean("android_LOW_BATTERY_EMIT_DOM_EVENT");
            } catch (JSONException e) {
                e.printStackTrace();
                showDebugToast(e.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showDebugToast(e.getMessage());
        }

    }


    /**
     * Whether the link points to the same host as the application's base URL
     */
    private static boolean isAppUrl(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String baseHost = Uri.parse(AppConfig.baseUrl).getHost();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
    }


    /**
     * Releases the web view, the battery receiver and the timer
     */
    @Override
    public void onDestroy() {

        // The WebView is destroyed and its reference nulled before the receiver and service are
        // released.
        WebView webView = webController.webView;
        if (webView != null) {
            webView.destroy();
            webController.webView = null;
        }
        active = false;

        // Each release pairs with onCreate: the receiver registration, the binding made on the
        // application context, and the timer.
        unregisterReceiver(batteryReceiver);
        getApplicationContext().unbindService(serviceConnection);
        refreshTimer.cancel();
        // One last run after the timer is cancelled stores the traffic since the previous timer
        // run.
        recordDataUsage();

        super.onDestroy();
    }


    @Override
    public void onPause() {

        // Pauses the WebView before the activity's own pause handling.
        webController.webView.onPause();

        super.onPause();
    }

    @Override
    public void onResume() {

        webController.webView.onResume();
        // The cache setup runs again on every resume, as well as once in onCreate.
        webController.configureCache();

        super.onResume();
    }

    /**
     * Adds the traffic since the previous call to today's totals. For example, stored previous rx
     * 1000, current rx 1500 and today's rx 200 make today's rx 700 and the stored previous rx
     * 1500.
     */
    public void recordDataUsage() {

        // Cumulative per-uid byte counters for this app.
        final long rx = TrafficStats.getUidRxBytes(appUid);
        final long tx = TrafficStats.getUidTxBytes(appUid);

        // Midnight today in the default time zone; its epoch millis are appended to the prefixes,
        // giving one pair of keys per day.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        final long timeToday = c.getTime().getTime();

        String prevDataRx = getString(R.string.data_received_previous);
        String prevDataTx = getString(R.string.data_sent_previous);
        String todayDataTx = getString(R.string.data_sent_prefix) + timeToday;
        String todayDataRx = getString(R.string.data_received_prefix) + timeToday;

        long prevTx = prefs.getLong(prevDataTx, 0);
        long prevRx = prefs.getLong(prevDataRx, 0);
        long todayTx = prefs.getLong(todayDataTx, 0);
        long todayRx = prefs.getLong(todayDataRx, 0);

        long newRx = rx - prevRx;
        long newTx = tx - prevTx;

        // If either counter is below its stored previous value, as after the counters restart, the
        // full current totals of both are added instead of a difference.
        if (newRx < 0 || newTx < 0) {
            // Counters went backwards: count the current totals
            newRx = todayRx + rx;
            newTx = todayTx + tx;
        } else {
            newRx = todayRx + Math.abs(newRx);
            newTx = todayTx + Math.abs(newTx);
        }

        // commit writes synchronously, so the timer thread and onDestroy each finish their write
        // before returning.
        prefs.edit()
                .putLong(prevDataRx, rx)
                .putLong(prevDataTx, tx)
                .putLong(todayDataRx, newRx)
                .putLong(todayDataTx, newTx)
                .commit();
    }


    /**
     * Watches the battery level and warns when it runs low or is nearly full
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Missing extras default to 1, which avoids dividing by zero; level 45 and scale 100
            // give 45.0.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
            batteryLevel = level / (double) scale * 100;
            // The page gets a __j_battery_low event whose value is true at or below 30 percent, on
            // every broadcast while the flag is set.
            if (emitBatteryEvent) {

                final StringBuilder sb = new StringBuilder();
                sb.append("javascript:");
                sb.append("dispatchEvent(");
                sb.append("new CustomEvent(\"__j_battery_low\", {detail: {");
                sb.append("value:");
                sb.append(batteryLevel <= 30);
                sb.append("}}));");
                final String script = sb.toString();

                // Posted to the UI thread because the WebView is used only from there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webController.webView.loadUrl(script);
                    }
                });
            }

            // charging is true for CHARGING, or for FULL while plugged into USB or AC; every other
            // status gives false.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

            switch (status) {

                default:
                    //Unknown or other status
                    charging = false;
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    charging = true;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    charging = false;
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    charging = false;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                        charging = true;
                    } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                        charging = true;
                    } else {
                        charging = false;
                    }
                    break;
            }

            // Avoid duplicate messages
            boolean showMessage = false;
            String message = "The battery level has dropped below "; // should not appear!
            // Above 30 percent or while charging, the receiver returns without a dialog when no
            // alert is recorded and the device is not charging. At 95 percent or more, one dialog
            // shows on entering band 6. Below 95 percent the band resets to 0 and nothing is
            // shown.
            if (charging || batteryLevel > 30) {
                if (lastBatteryAlert == 0 && !charging) {
                    return;
                }
                if (batteryLevel >= 95) {
                    if (lastBatteryAlert != 6) {
                        lastBatteryAlert = 6;
                        showMessage = true;
                        message = "The battery level is above " + 95 + "%. ";
                    }
                } else {
                    lastBatteryAlert = 0;
                    return;
                }
            } else {
                // At or below 30 percent while not charging, the first matching test wins: the
                // threshold, then 15, 20, 25, else 30. With threshold 10, a level of 18 picks the
                // 20 percent band (3), and a dialog shows only when the band changes.
                if (batteryLevel <= lowBatteryThreshold) {
                    if (lastBatteryAlert != 5) {
                        lastBatteryAlert = 5;
                        showMessage = true;
                    }
                    message = "The battery level has dropped below " + lowBatteryThreshold + " %. ";
                    if (stopOnLowBattery) {
                        message += "Recharge to continue using the application";
                    }
                } else {
                    if (batteryLevel <= 15) {
                        if (lastBatteryAlert != 4) {
                            lastBatteryAlert = 4;
                            showMessage = true;
                        }
                        message = "The battery level has dropped below 15%. ";
                    } else {
                        if (batteryLevel <= 20) {
                            if (lastBatteryAlert != 3) {
                                lastBatteryAlert = 3;
                                showMessage = true;
                            }
                            message = "The battery level has dropped below 20%. ";
                        } else {
                            if (batteryLevel <= 25) {
                                if (lastBatteryAlert != 2) {
                                    lastBatteryAlert = 2;
                                    showMessage = true;
                                }
                                message = "The battery level has dropped below 25%. ";
                            } else {
                                if (lastBatteryAlert != 1) {
                                    lastBatteryAlert = 1;
                                    showMessage = true;
                                }
                                message = "The battery level has dropped below 30%. ";
                            }
                        }
                    }
                }
            }
            // The dialog cannot be cancelled, so it closes only through its Ok button, handled by
            // FinishOnClickListener.
            if (showMessage) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(false /* cancelable */);
                builder.setTitle("Warning");
                builder.setMessage(message);
                builder.setPositiveButton("Ok",
                        new FinishOnClickListener(MainActivity.this, MainActivity.this));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };


    /**
     * Create an empty image file for the camera
     *
     * @throws IOException
     */
    public static File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is JPEG_ plus a yyyyMMdd_HHmmss stamp and an underscore. createTempFile appends
        // generated characters and .jpg, and creates the empty file in the public downloads
        // directory.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Save to downloads
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Create file
        File image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }


    /**
     * Decodes base64 contents and saves them to the downloads folder
     */
    public void saveBase64File(String contents, String fileName) {
        // The file goes to the public downloads directory under the given name and overwrites any
        // file already there. Any failure, such as a missing storage permission or invalid base64,
        // keeps contents and name so onRequestPermissionsResult can retry once storage permission
        // is granted.
        try {
            File file = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS)
                            + "/" + fileName);
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(Base64.decode(contents, Base64.NO_WRAP));
            }

            Toast.makeText(
                    getApplicationContext(), "Saved " + fileName,
                    Toast.LENGTH_LONG)
                    .show();
            pendingSaveContents = null;

        } catch (Exception e) {
            e.printStackTrace();
            pendingSaveContents = contents;
            pendingSaveName = fileName;
            Toast.makeText(getApplicationContext(), "Could not save " + fileName, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Handles barcode scans and file chooser results
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Attempt to parse the return as a barcode
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns non-null only for the scanner's own request code, so a
        // scanner result always ends here; a cancelled scan has null contents and sends no event.
        if (result != null) {
            String contents = result.getContents();
            if (contents != null) {
                // JSONObject.quote turns the text into a quoted, escaped JavaScript string, so
                // abc"d becomes "abc\"d" inside the event detail.
                final String js = "javascript:dispatchEvent(new CustomEvent(\"__j_qrcode\", {detail: {value: " + JSONObject.quote(contents) + "}}));";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webController.webView.loadUrl(js);
                    }
                });
            }
            return;
        }
        // Request code 0 carries its result in a "data" string extra; String.valueOf turns a
        // missing extra into the text null.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            final String contents = data.getStringExtra("data");
            final String js = "javascript:dispatchEvent(new CustomEvent(\"__j_qrcode\", {detail: {value: " + JSONObject.quote(String.valueOf(contents)) + "}}));";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webController.webView.loadUrl(js);
                }
            });
        }
        // The file chooser result falls back to photoUriString when no intent comes back. A
        // cancel, or a result without a URI, delivers null; the callback is always called once and
        // cleared.
        if (requestCode == 1 && filePathCallback != null) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (photoUriString != null) {
                        results = new Uri[]{Uri.parse(photoUriString)};
                    }

                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
            return;
        }
        // Any other request code goes to the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first grant result is checked, which is the storage permission in
        // requiredPermissions.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingSaveContents != null) {
                    saveBase64File(pendingSaveContents, pendingSaveName);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please grant permission to save the file", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startQrScan();
            } else {
                Toast.makeText(getApplicationContext(), "Please grant permission to scan the barcode", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 12) {
            // Code 12 needs both of the first two results granted; it only shows a toast on
            // refusal and does nothing on success.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // OK
            } else {
                Toast.makeText(getApplicationContext(), "Please grant the permissions", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Open the QR code scanner
     */
    public void startQrScan() {

        // Scans QR codes only, with a beep and free orientation; the result arrives in
        // onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt(getString(R.string.qr_code_scan_help));
        integrator.setBeepEnabled(true);
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }


    /**
     * Show a toast in debug mode
     *
     * @param message
     */
    public void showDebugToast(String message) {
        // Toasts appear only in debug mode; otherwise the message is dropped.
        if (AppConfig.debugMode) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
