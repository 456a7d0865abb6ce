package compat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class PermissionRequester {

    /**
     * Asks for the permissions; the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void request(int requestCode, Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
