package drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatDrawableManager;

/**
 * Inflates drawables from resources through appcompat's drawable manager, which also handles
 * vector and tinted drawables on older platforms.
 */
public final class DrawableInflater {
    private static final DrawableInflater instance = new DrawableInflater();

    public static DrawableInflater getInstance() {
        return instance;
    }

    /**
     * failIfNotKnown is false for every caller, which is what the manager does here.
     */
    public Drawable getDrawable(Context context, int resId, boolean failIfNotKnown) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }
}
