/*
 * Resolves color state lists and drawables from resource ids. On API 23 and up, loadColorStateList
 * hands straight to the context. Below that, it checks a per-context cache, inflates XML color
 * resources with the compat inflater, and stores each result with the configuration it was built
 * under, so a configuration change invalidates it. Reads and writes of colorCache happen under
 * cacheLock; the scratch TypedValue is kept per thread and needs no lock.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads color state lists and drawables from resources, caching inflated
 * color state lists per context and configuration.
 */
public final class ColorResources {

    public static ColorStateList loadColorStateList(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(id);
        }

        ColorStateList value;
        // Read under cacheLock because getCachedColorStateList may also remove a stale entry.
        synchronized (cacheLock) {
            value = getCachedColorStateList(context, id);
        }
        if (value != null) {
            return value;
        }

        final Resources resources = context.getResources();
        // Reuses one TypedValue per thread instead of allocating one on each call; the true
        // argument to getValue resolves references down to the final value.
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        resources.getValue(id, tv, true);

        // A literal color such as #FF0000 needs no XML, so only values that are not color ints are
        // parsed; color ints go straight to the lookup at the end.
        final boolean colorInt = tv.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && tv.type <= TypedValue.TYPE_LAST_COLOR_INT;
        if (!colorInt) {
            Resources r = context.getResources();
            XmlResourceParser rp = r.getXml(id);
            try {
                final Resources.Theme theme = context.getTheme();
                AttributeSet attrs = Xml.asAttributeSet(rp);
                int type;
                // Skips the XML prolog and comments up to the root element; a file with no element
                // reaches END_DOCUMENT and throws.
                while ((type = rp.next()) != XmlPullParser.START_TAG &&
                        type != XmlPullParser.END_DOCUMENT) {
                    // Seek parser to start tag.
                }
                if (type != XmlPullParser.START_TAG) {
                    throw new XmlPullParserException("No start tag found");
                }

                value = ColorStateListInflaterCompat.createFromXmlInner(r, rp, attrs, theme);
            } catch (Exception e) {
                // Falls back to resolving the color directly below.
            } finally {
                rp.close();
            }
            // value stays null if parsing threw, so a failed id is not cached and the plain
            // resources lookup below is used instead.
            if (value != null) {
                synchronized (cacheLock) {
                    SparseArray<CacheEntry> entries = colorCache.get(context);
                    if (entries == null) {
                        entries = new SparseArray<>();
                        colorCache.put(context, entries);
                    }
                    // Records the configuration in force now; getCachedColorStateList returns this
                    // entry only while the current configuration equals it.
                    entries.append(id, new CacheEntry(value, context.getResources().getConfiguration()));
                }
                return value;
            }
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColorStateList(id)
                : context.getResources().getColorStateList(id);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        AppCompatDrawableManager manager = AppCompatDrawableManager.get();
        Drawable drawable;
        // AppCompatDrawableManager.get returns a shared instance, so calls on it are serialized
        // across threads.
        synchronized (manager) {
            drawable = manager.getDrawable(context, resId);
        }
        return drawable;
    }

    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    /**
     * Weak keys let a context be collected along with its cached lists; each SparseArray maps a
     * resource id to its entry.
     */
    public static final WeakHashMap<Context, SparseArray<CacheEntry>> colorCache = new WeakHashMap<Context, SparseArray<CacheEntry>>(0);
    public static final Object cacheLock = new Object();

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        final SparseArray<CacheEntry> entries = colorCache.get(context);
        if (entries == null || entries.size() <= 0) {
            return null;
        }

        final CacheEntry entry = entries.get(resId);
        if (entry != null) {
            // For example, after a rotation the configuration differs, the entry is dropped, and
            // the caller inflates a fresh list.
            if (entry.configuration.equals(context.getResources().getConfiguration())) {
                // This color state list can be reused, return it
                return entry.colorStateList;
            } else {
                // This color state list cannot be used, so remove it from the cache
                entries.remove(resId);
            }
        }
        return null;
    }

    /**
     * Pairs an inflated list with the configuration it was inflated under.
     */
    public static final class CacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public CacheEntry(ColorStateList csl, Configuration cfg) {
            colorStateList = csl;
            configuration = cfg;
        }
    }
}
