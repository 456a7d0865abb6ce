/*
 * Dialog button handler that closes the target activity only when the device is on low battery and
 * not charging; otherwise the click leaves it open.
 */
package app.config;

import android.app.Activity;
import android.content.DialogInterface;

import ctrl.qa.debitwebview.MainActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Activity finishTarget;

    public final void onClick(DialogInterface dialog, int which) {
        // The test is inclusive: with a threshold of 15, a level of 15 finishes.
        if (!activity.charging && activity.stopOnLowBattery && activity.batteryLevel <= activity.lowBatteryThreshold) {
            finishTarget.finish();
        }
    }

    public FinishOnClickListener(MainActivity mainActivity, MainActivity finishTarget) {
        this.activity = mainActivity;
        this.finishTarget = finishTarget;
    }
}
