/*
 * Drives the page-loading visuals: a spinner, a bottom progress bar and a slide animation of the
 * WebView. setLoading(true) pushes the page out, and setBottomProgress brings it back once
 * progress reaches AppConfig.progressThreshold; the revealed flag makes that happen once per load.
 * The constructor looks up all views by id, so the activity's layout must be set before it runs.
 */
package ui.progress;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sparkitcs.debit.R;

import app.config.AppConfig;

public final class LoadingOverlay {
    public boolean revealed = false;
    public ProgressBar bottomProgress;
    public LinearLayout offlineView;
    public ProgressBar spinner;

    public Activity activity;
    public WebView webView;

    public final void setLoading(boolean loading) {
        if (loading) {
            spinner.setVisibility(View.VISIBLE);
            // Slides the page right by pageWidth and fades it to half opacity while loading.
            webView.animate().
                    translationX(AppConfig.pageWidth).
                    alpha(0.5f).
                    setInterpolator(new AccelerateInterpolator()).
                    start();
        } else {
            // Jumping to the left edge first makes the page slide in from the left rather than
            // back from the right.
            webView.
                    setTranslationX(AppConfig.pageWidth * -1);
            webView.
                    animate().translationX(0).alpha(1).setInterpolator(new DecelerateInterpolator()).start();
                spinner.setVisibility(View.INVISIBLE);

        }

        // The page counts as revealed once loading has ended.
        revealed = !loading;
    }

    public final void setBottomProgress(int progress) {
        //set current progress
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bottomProgress.setProgress(progress, true);
        } else {
            bottomProgress.setProgress(progress);
        }
        //set visibility
        if (progress >= 0 && progress < 100) {
            this.bottomProgress.setVisibility(View.VISIBLE);
        } else {
            this.bottomProgress.setVisibility(View.INVISIBLE);
        }
        // Reveals the page once progress reaches the threshold. Because setLoading(false) sets
        // revealed, later progress ticks do not replay the animation.
        if (progress >= AppConfig.progressThreshold && !revealed) {
            setLoading(false);
        }
    }



    public LoadingOverlay(Activity activity) {
        this.activity = activity;


        this.bottomProgress = ((ProgressBar) activity.findViewById(R.id.progressBarBottom));
        this.spinner = ((ProgressBar) activity.findViewById(R.id.progressSpinner));

        // The offline view is kept here so WebController.handleError can show it.
        this.offlineView = ((LinearLayout) activity.findViewById(R.id.offlineContainer));

        this.webView = ((WebView) activity.findViewById(R.id.webView));


    }
}
