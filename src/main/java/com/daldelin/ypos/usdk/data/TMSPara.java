/*
 * Serves the terminal-management interface. setSystemClock parses a fourteen-digit local timestamp
 * and applies it to the system clock. getPublicKey returns the RSA modulus of an X.509 certificate
 * as hex, and getSign fetches the first signing certificate of an installed package. checkDevice
 * does nothing, authDevice returns null, and installApp only stores its listener.
 */
package com.daldelin.ypos.usdk.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.daldelin.ypos.usdk.aidl.AidlAppInstallListener;
import com.daldelin.ypos.usdk.aidl.AidlTMS;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.List;

public class TMSPara extends AidlTMS.Stub {
    private AidlAppInstallListener mListener;
    private String TAG = "TMSPara";

    private Context mContext;

    public TMSPara(Context context) {
        mContext = context;
    }

    @Override
    public void checkDevice() {
    }

    @Override
    public Bundle authDevice(String msgStr) {
        return null;
    }

    /**
     * Only CertificateException is caught and turned into null; a certificate whose key is not RSA
     * makes the cast throw ClassCastException. BigInteger prints the modulus in lowercase hex with
     * no leading zeros.
     */
    public static String getPublicKey(byte[] cert) {
        CertificateFactory factory = null;
        try {
            factory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream pubKeyStrem = new ByteArrayInputStream(cert);
            X509Certificate x509Cert = (X509Certificate) factory.generateCertificate(pubKeyStrem);
            String mod = ((RSAPublicKey) x509Cert.getPublicKey()).getModulus().toString(16);
            return mod;
        } catch (CertificateException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scans every installed package with signatures requested and returns the bytes of the first
     * signature of the exact name match, or null when the package is not installed.
     */
    private byte[] getSign(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (int i = 0; i < packageInfo.size(); i++) {
            PackageInfo pack = packageInfo.get(i);
            if (pack.packageName.equals(packageName)) {
                return pack.signatures[0].toByteArray();
            }
        }
        return null;
    }

    @Override
    public void installApp(String msgStr, String versionCode, String filePathName, AidlAppInstallListener aidlAppInstallListener) {
        mListener = aidlAppInstallListener;
    }

    @Override
    public void setSystemClock(String msgStr) {
        // 20180730080218
        if (msgStr.length() >= 14) {
            // The fields are read as yyyyMMddHHmmss from the first fourteen characters. Anything
            // after them is ignored, shorter input changes nothing, and a non-digit field throws
            // NumberFormatException.
            int year = Integer.valueOf(msgStr.substring(0, 4));
            int month = Integer.valueOf(msgStr.substring(4, 6));
            int day = Integer.valueOf(msgStr.substring(6, 8));
            int hour = Integer.valueOf(msgStr.substring(8, 10));
            int minute = Integer.valueOf(msgStr.substring(10, 12));
            int second = Integer.valueOf(msgStr.substring(12, 14));

            // Fields are set on a calendar holding the current local time, so milliseconds keep
            // their present value. The default lenient calendar rolls out-of-range values over:
            // day 32 in a 31-day month becomes the 1st of the next month.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            // Calendar的月份从0开始
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, second);
            long when = c.getTimeInMillis();
            // The clock is set only when the time in seconds stays below Integer.MAX_VALUE, the
            // signed 32-bit limit; later times are ignored without error.
            if (when / 1000 < Integer.MAX_VALUE) {
                SystemClock.setCurrentTimeMillis(when);
            }
        }
    }

}
