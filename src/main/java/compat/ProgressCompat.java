package compat;

import android.annotation.TargetApi;
import android.widget.ProgressBar;

public final class ProgressCompat {

    /**
     * Moves the bar to the progress with an animation (API 24 and up).
     */
    @TargetApi(24)
    public static void setProgress(ProgressBar bar, int progress) {
        bar.setProgress(progress, true);
    }
}
