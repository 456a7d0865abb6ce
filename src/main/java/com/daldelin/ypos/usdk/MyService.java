/*
 * Bound service that exposes the terminal's device modules over AIDL. onCreate powers the hardware
 * on by writing to a control device file and initializes the native library; onDestroy unregisters
 * any barcode receiver and powers the hardware off. Each binder getter returns a new module
 * object, and getPBOC also keeps its instance in a field. Scanning runs through getScan: startScan
 * stores the caller's callback, launches the capture activity from a ScanTask and registers
 * mReceiver, which later forwards the broadcast barcode to that callback.
 */
package com.daldelin.ypos.usdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.daldelin.ypos.usdk.aidl.AidlBarcodeCallBack;
import com.daldelin.ypos.usdk.aidl.AidlDeviceService;
import com.daldelin.ypos.usdk.aidl.AidlScan;
import com.daldelin.ypos.usdk.data.APDUPara;
import com.daldelin.ypos.usdk.data.BeeperPara;
import com.daldelin.ypos.usdk.data.DSYPPara;
import com.daldelin.ypos.usdk.data.DeviceInfoPara;
import com.daldelin.ypos.usdk.data.LEDPara;
import com.daldelin.ypos.usdk.data.NFCCardNoPara;
import com.daldelin.ypos.usdk.data.PBOCPara;
import com.daldelin.ypos.usdk.data.PinpadPara;
import com.daldelin.ypos.usdk.data.PrinterPara;
import com.daldelin.ypos.usdk.data.TMSPara;
import com.ndk.NativeLib;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MyService extends Service {
    private String TAG = "MyService";

    /**
     * Writing a single byte to this file switches device power: POWER_OPEN is 1 and POWER_CLOSED
     * is 0.
     */
    private String pos_fileName = "/dev/mtk_pos_power_ctrl";
    private final byte POWER_OPEN = 1;
    private final byte POWER_CLOSED = 0;

    private ScanTask task;
    private mReceiver receiver;
    private PBOCPara pboc;
    /**
     * Set by each startScan call and used both on timeout and by mReceiver, so only the most
     * recent caller receives results.
     */
    private AidlBarcodeCallBack mAidlBarcodeCallBack;

    /**
     * Starts the capture activity and registers a receiver for its barcode broadcast.
     */
    public class ScanTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context rather than an activity.
            Intent viewIntent = new Intent("captureActivity");
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(viewIntent);
            // Unregisters the receiver from an earlier scan, so only one stays registered at a
            // time.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            receiver = new mReceiver();
            IntentFilter mfilt = new IntentFilter();
            mfilt.addAction("com.daldelin.myservice");
            // From API 33 a dynamically registered receiver must declare whether it is exported;
            // this one is not exported, so other apps cannot send it a barcode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, mfilt, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, mfilt);
            }

            // Returns as soon as the receiver is registered; the barcode arrives later through
            // mReceiver.
            return null;
        }

    }

    private AidlDeviceService.Stub myBinder = new AidlDeviceService.Stub() {

        @Override
        public IBinder getPrinter() throws RemoteException {
            return new PrinterPara(getApplicationContext());
        }

        @Override
        public IBinder getBeeper() throws RemoteException {
            return new BeeperPara(getApplicationContext());
        }

        @Override
        public IBinder getLed() throws RemoteException {
            return new LEDPara();
        }

        @Override
        public void DeviceLogin() throws RemoteException {

        }

        @Override
        public void DeviceLogout() throws RemoteException {

        }

        @Override
        public IBinder getPinpad() throws RemoteException {
            return new PinpadPara(getApplicationContext());
        }

        @Override
        public IBinder getPBOC() throws RemoteException {
            // Unlike the other getters, keeps the created PBOCPara in the pboc field; a later call
            // replaces it.
            pboc = new PBOCPara(getApplicationContext());
            return pboc;

        }

        @Override
        public IBinder getDSYPInfo() throws RemoteException {

            return new DSYPPara(getApplicationContext());
        }

        @Override
        public IBinder getTMS() throws RemoteException {

            return new TMSPara(getApplicationContext());
        }

        @Override
        public IBinder getApdu() throws RemoteException {
            return new APDUPara();
        }

        @Override
        public IBinder getNFCCard() throws RemoteException {
            return new NFCCardNoPara(getApplicationContext());
        }

        @Override
        public IBinder getScan() throws RemoteException {
            return new AidlScan.Stub() {

                public void startScan(long timeout, AidlBarcodeCallBack callBack)
                        throws RemoteException {
                    mAidlBarcodeCallBack = callBack;
                    task = new ScanTask();
                    try {
                        // get blocks this binder thread until doInBackground returns or the
                        // timeout in milliseconds expires; on timeout the callback's onFinish is
                        // called.
                        task.execute().get(timeout, TimeUnit.MILLISECONDS); // 开始读取程序
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        mAidlBarcodeCallBack.onFinish();
                    }
                }

                public void stopScan() {
                    // Does nothing if no scan was started; cancel(true) may interrupt the task if
                    // it is still running.
                    if (task != null)
                        task.cancel(true);
                }
            };
        }

        @Override
        public IBinder getDeviceInfo() throws RemoteException {
            return new DeviceInfoPara();
        }

    };

    public class mReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that carry a barcode extra are forwarded, and each result is
            // followed by onFinish to mark the end of the scan.
            if (intent.getAction().equals("com.daldelin.myservice")) {
                String code = intent.getStringExtra("barcode");
                if (code != null) {
                    try {
                        mAidlBarcodeCallBack.onScanResult(code);
                        mAidlBarcodeCallBack.onFinish();

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 控制电源
     */
    public void controlPower(byte status) {
        // Opens, writes and closes the file on every call; any I/O failure is printed and ignored,
        // so callers get no error.
        try {
            BufferedOutputStream bufWriter = new BufferedOutputStream(
                    new FileOutputStream(pos_fileName));
            bufWriter.write(status);
            bufWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        //打开电源
        controlPower(POWER_OPEN);
        // 初始化
        NativeLib.initDevice(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is null if no scan has ever run.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        //关闭电源
        controlPower(POWER_CLOSED);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
