/*
 * Stand-in for androidx.viewbinding.ViewBinding (the view binding runtime, not served on Maven
 * Central at any version): the type of the hand-written binding classes.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
