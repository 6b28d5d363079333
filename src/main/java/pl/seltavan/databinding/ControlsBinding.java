/* View binding of res/layout/scene_bottom.xml, written by hand in the form the view binding generator gives (no generator runs in this build). */
package pl.seltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.seltavan.R;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;

/**
 * Holds the six child views of the scene_bottom layout and its ConstraintLayout root. bind builds
 * an instance only after finding every one of them, so each public field is non-null once the
 * binding exists.
 */
public final class ControlsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton galleryBtn;

    @NonNull
    public final RecModeButton modeBtn;

    @NonNull
    public final ShutterButton recordBtn;

    @NonNull
    public final Chronometer timerText;

    @NonNull
    public final ImageButton tuneBtn;

    @NonNull
    public final ImageButton vrBtn;

    /**
     * Stores the views as given and checks nothing. Because the constructor is public, a caller
     * that uses it directly skips the lookups and null checks that bind performs.
     */
    public ControlsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton galleryBtn, @NonNull RecModeButton modeBtn, @NonNull ShutterButton recordBtn, @NonNull Chronometer timerText, @NonNull ImageButton tuneBtn, @NonNull ImageButton vrBtn) {
        this.rootView = rootView;
        this.galleryBtn = galleryBtn;
        this.modeBtn = modeBtn;
        this.recordBtn = recordBtn;
        this.timerText = timerText;
        this.tuneBtn = tuneBtn;
        this.vrBtn = vrBtn;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.scene_bottom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ControlsBinding bind(@NonNull View rootView) {
        // The variable id holds the id of the view being looked up; a missing view is reported by name.
        int id;
        // Every failed lookup breaks out of this labelled block to the single error path after it.
        // Each step assigns id before it searches, so after a break id still holds the id of the
        // view that was missing. The views are checked in a fixed order, so when several are
        // absent only the first one is reported.
        missingId: {
            id = R.id.galleryBtn;
            ImageButton galleryBtn = ViewBindings.findChildViewById(rootView, id);
            if (galleryBtn == null) {
                break missingId;
            }

            id = R.id.modeBtn;
            RecModeButton modeBtn = ViewBindings.findChildViewById(rootView, id);
            if (modeBtn == null) {
                break missingId;
            }

            id = R.id.recordBtn;
            ShutterButton recordBtn = ViewBindings.findChildViewById(rootView, id);
            if (recordBtn == null) {
                break missingId;
            }

            id = R.id.timerText;
            Chronometer timerText = ViewBindings.findChildViewById(rootView, id);
            if (timerText == null) {
                break missingId;
            }

            id = R.id.tuneBtn;
            ImageButton tuneBtn = ViewBindings.findChildViewById(rootView, id);
            if (tuneBtn == null) {
                break missingId;
            }

            id = R.id.vrBtn;
            ImageButton vrBtn = ViewBindings.findChildViewById(rootView, id);
            if (vrBtn == null) {
                break missingId;
            }

            // The cast assumes the root of scene_bottom is a ConstraintLayout. With any other root
            // type this line throws ClassCastException instead of the missing-view error.
            return new ControlsBinding((ConstraintLayout) rootView, galleryBtn, modeBtn, recordBtn, timerText, tuneBtn, vrBtn);
        }
        // This line is reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name, so the message names the missing view rather than a bare
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
