package com.daldelin.ypos.usdk.aidl;

import android.os.Bundle;
import com.daldelin.ypos.usdk.aidl.AidlAppInstallListener;

interface AidlTMS {
    void checkDevice();
    Bundle authDevice(String msgStr);
    void installApp(String msgStr, String versionCode, String filePathName, AidlAppInstallListener listener);
    void setSystemClock(String msgStr);
}
