/*
 * Keeps its own clone of a bundle, so later changes to the caller's bundle do not show here.
 * contains answers false for a null key without asking the bundle.
 */
package app.timing;

import android.os.Bundle;

import util.SharedComponent;

public final class BundleHolder {
    public static final SharedComponent EMPTY;
    public final Bundle bundle;

    static {
        EMPTY = SharedComponent.getInstance();
    }

    public BundleHolder(Bundle bundle) {
        this.bundle = (Bundle)bundle.clone();
    }

    public final boolean contains(String key) {
        if (key == null) return false;
        return this.bundle.containsKey(key);
    }
}
