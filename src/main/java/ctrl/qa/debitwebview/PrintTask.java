/*
 * Sends one print job to the printer handle MainActivity got from the device service and reports
 * how it goes. run makes a single print call with the content. The listener's onError and
 * onFinish, and a RemoteException from the call, each set activity.printing back to false. All
 * three listener callbacks post their toasts through runOnUiThread, since they arrive from the
 * service.
 */
package ctrl.qa.debitwebview;

import android.os.RemoteException;
import android.widget.Toast;

import com.daldelin.ypos.usdk.aidl.AidlPrinterListener;

public final class PrintTask implements java.lang.Runnable {

    public final MainActivity activity;
    public final String content;

    public PrintTask(MainActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void run() {

        try {
            // activity.printer must already have been set by MainActivity's service connection;
            // the second argument is passed as null.
            activity.printer.print(content, null, new AidlPrinterListener.Stub() {
                @Override
                public void onError(final int errorCode, final String message) {
                    // printing is cleared on the callback's thread before the toast is posted; the
                    // user always sees the error message, not only in debug mode.
                    activity.printing = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showDebugToast(activity.appTag + " print onError : " + errorCode + " : " + message);
                            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onFinish() {
                    activity.printing = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showDebugToast(activity.appTag + " print onFinish");
                        }
                    });
                }

                @Override
                public void onStart() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showDebugToast(activity.appTag + " print onStart");
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed remote call never reaches the listener, so printing is cleared here.
            activity.printing = false;
        }

    }

}
