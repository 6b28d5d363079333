/* View binding of res/layout/floating_frame.xml, written by hand in the form the view binding generator gives (no generator runs in this build). */
package pl.seltavan.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.seltavan.R;

/**
 * Binds floating_frame: a RelativeLayout root holding the statusBar LinearLayout, the textureView
 * and the waveformModes Spinner. bind returns an instance only when all three are found.
 */
public final class FloatingFrameBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout statusBar;

    @NonNull
    public final TextureView textureView;

    @NonNull
    public final Spinner waveformModes;

    public FloatingFrameBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout statusBar, @NonNull TextureView textureView, @NonNull Spinner waveformModes) {
        this.rootView = rootView;
        this.statusBar = statusBar;
        this.textureView = textureView;
        this.waveformModes = waveformModes;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut with no parent. The view is inflated without layout params from a parent and is
     * attached nowhere, so the caller must add getRoot() to a hierarchy itself.
     */
    @NonNull
    public static FloatingFrameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates unattached, then calls addView when attachToParent is true. That path needs
     * a non-null parent.
     */
    @NonNull
    public static FloatingFrameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.floating_frame, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FloatingFrameBinding bind(@NonNull View rootView) {
        // The variable id holds the id of the view being looked up; a missing view is reported by name.
        int id;
        // The lookups run in the order statusBar, textureView, waveformModes. The first null
        // breaks out with id still set to that view's id, so the exception names exactly that
        // view.
        missingId: {
            id = R.id.statusBar;
            LinearLayout statusBar = ViewBindings.findChildViewById(rootView, id);
            if (statusBar == null) {
                break missingId;
            }

            id = R.id.textureView;
            TextureView textureView = ViewBindings.findChildViewById(rootView, id);
            if (textureView == null) {
                break missingId;
            }

            id = R.id.waveformModes;
            Spinner waveformModes = ViewBindings.findChildViewById(rootView, id);
            if (waveformModes == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout. A layout whose root is another type fails here
            // with ClassCastException, not with the missing-view message.
            return new FloatingFrameBinding((RelativeLayout) rootView, statusBar, textureView, waveformModes);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
