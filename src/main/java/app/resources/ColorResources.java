/*
 * Resolves a ColorStateList by resource id through a cache keyed first by Resources and Theme,
 * then by id. A hit is returned only while its stored configuration and theme hash still match; a
 * mismatched entry is removed. On a miss, values that are not plain color ints are inflated from
 * XML and cached, while plain colors or failed inflations fall back to the platform lookup and are
 * not cached here.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.u0_2;

import content.ContextHelper;
import res.ColorStateListInflater;
import res.ResourceHelper;

import java.util.WeakHashMap;

@SuppressLint(value={"RestrictedAPI"})
public final class ColorResources {
    public static ColorStateList getColorStateList(Context context, int n) {
        Object lock = ContextHelper.LOCK;
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ThreadLocal<TypedValue> typedValues = ResourceHelper.TYPED_VALUE;
        ResourceHelper.CacheKey key = new ResourceHelper.CacheKey(resources, theme);
        Object cacheLock = ResourceHelper.CACHE_LOCK;
        ColorStateList inflated;
        ColorStateList result;
        // The labelled block lets a valid hit leave the synchronized section with result already
        // set, skipping the miss handling below.
        lookup: {
            synchronized (cacheLock) {
                SparseArray<ResourceHelper.CacheEntry> entries = ResourceHelper.COLOR_CACHE.get(key);
                inflated = null;
                if (entries != null && entries.size() > 0) {
                    ResourceHelper.CacheEntry entry = entries.get(n);
                    if (entry != null) {
                        // A cached entry is only valid for the same configuration and theme
                        if (entry.configuration.equals(resources.getConfiguration())
                                && (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())) {
                            result = entry.value;
                            break lookup;
                        }
                        // The stale entry is dropped so later lookups don't compare against it
                        // again.
                        entries.remove(n);
                    }
                }
                result = null;
            }
        }
        if (result == null) {
            ThreadLocal<TypedValue> valueHolder = ResourceHelper.TYPED_VALUE;
            // One TypedValue per thread is reused for lookups instead of allocating one on each
            // call.
            TypedValue value = valueHolder.get();
            if (value == null) {
                value = new TypedValue();
                valueHolder.set(value);
            }
            // resolveRefs is true, so a chain of references is followed to its final value before
            // the type is checked.
            resources.getValue(n, value, true);
            int type = value.type;
            // Types 28..31 are plain color ints; anything else is inflated from XML
            if ((type < 28 || type > 31 ? 0 : 1) == 0) {
                XmlResourceParser xml = resources.getXml(n);
                try {
                    inflated = ColorStateListInflater.inflate(resources, xml, theme);
                } catch (Exception e) {
                    // Inflation errors are logged and swallowed; inflated stays null and the
                    // platform path below takes over.
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                }
            }
            if (inflated != null) {
                // The lock is taken again only for the write, so XML inflation runs outside it.
                synchronized (ResourceHelper.CACHE_LOCK) {
                    WeakHashMap<ResourceHelper.CacheKey, SparseArray<ResourceHelper.CacheEntry>> cache = ResourceHelper.COLOR_CACHE;
                    SparseArray<ResourceHelper.CacheEntry> entries = cache.get(key);
                    if (entries == null) {
                        entries = new SparseArray<>();
                        cache.put(key, entries);
                    }
                    // The entry records the configuration and theme current at insertion, which
                    // the hit check above compares against.
                    entries.append(n, new ResourceHelper.CacheEntry(inflated, key.resources.getConfiguration(), theme));
                    result = inflated;
                }
            } else {
                // Plain color ints and failed inflations are resolved by the platform and are not
                // added to this cache.
                result = ResourceHelper.Platform.getColorStateList(resources, n, theme);
            }
        }
        return result;
    }

    public static Drawable getDrawable(Context context, int n) {
        return u0_2.d().f(context, n);
    }
}
