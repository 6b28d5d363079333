/* View binding of res/layout/exposure_time.xml, written by hand in the form the view binding generator gives (no generator runs in this build). */
package pl.seltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.seltavan.R;

public final class ExposureTimeBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ToggleButton toggleButton;

    private ExposureTimeBinding(@NonNull FrameLayout rootView, @NonNull ToggleButton toggleButton) {
        this.rootView = rootView;
        this.toggleButton = toggleButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExposureTimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        return inflate(inflater, parent, false);
    }

    @NonNull
    public static ExposureTimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.exposure_time, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExposureTimeBinding bind(@NonNull View rootView) {
        // The variable id holds the id of the view being looked up; a missing view is reported by name.
        int id;
        missingId: {
            id = R.id.toggleButton;
            ToggleButton toggleButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleButton == null) {
                break missingId;
            }

            return new ExposureTimeBinding((FrameLayout) rootView, toggleButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
