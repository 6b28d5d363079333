/* View binding of res/layout/scene_tuning.xml, written by hand in the form the view binding generator gives (no generator runs in this build). */
package pl.seltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import pl.seltavan.R;

/**
 * Binds scene_tuning: a ConstraintLayout root with the backArrow and nextArrow image buttons, the
 * tuneControls FrameLayout and the tuningView ViewPager2. All four are required.
 */
public final class TuningBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton backArrow;

    @NonNull
    public final ImageButton nextArrow;

    @NonNull
    public final FrameLayout tuneControls;

    @NonNull
    public final ViewPager2 tuningView;

    /**
     * The constructor is private, so bind is the only way to get an instance, and every field has
     * already passed bind's null check.
     */
    private TuningBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backArrow, @NonNull ImageButton nextArrow, @NonNull FrameLayout tuneControls, @NonNull ViewPager2 tuningView) {
        this.rootView = rootView;
        this.backArrow = backArrow;
        this.nextArrow = nextArrow;
        this.tuneControls = tuneControls;
        this.tuningView = tuningView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching. The caller places the returned root.
     */
    @NonNull
    public static TuningBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is never attached during inflation. When attachToParent is true it is added
     * afterwards with addView, which throws if parent is null.
     */
    @NonNull
    public static TuningBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.scene_tuning, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TuningBinding bind(@NonNull View rootView) {
        // The variable id holds the id of the view being looked up; a missing view is reported by name.
        int id;
        // The four lookups run in the same order as the constructor arguments. id is reassigned
        // before each one, so a break leaves it naming the first view that could not be found.
        missingId: {
            id = R.id.backArrow;
            ImageButton backArrow = ViewBindings.findChildViewById(rootView, id);
            if (backArrow == null) {
                break missingId;
            }

            id = R.id.nextArrow;
            ImageButton nextArrow = ViewBindings.findChildViewById(rootView, id);
            if (nextArrow == null) {
                break missingId;
            }

            id = R.id.tuneControls;
            FrameLayout tuneControls = ViewBindings.findChildViewById(rootView, id);
            if (tuneControls == null) {
                break missingId;
            }

            id = R.id.tuningView;
            ViewPager2 tuningView = ViewBindings.findChildViewById(rootView, id);
            if (tuningView == null) {
                break missingId;
            }

            // Assumes scene_tuning's root is a ConstraintLayout. Any other root type throws
            // ClassCastException here.
            return new TuningBinding((ConstraintLayout) rootView, backArrow, nextArrow, tuneControls, tuningView);
        }
        // Converts the id of the missing view into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
