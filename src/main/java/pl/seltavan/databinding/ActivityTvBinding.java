/* View binding of res/layout/activity_tv.xml, written by hand in the form the view binding generator gives (no generator runs in this build). */
package pl.seltavan.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.seltavan.R;

/**
 * Binding for the TV layout, holding the root and five required views. Unlike the main layout's
 * binding, it has no floating container.
 */
public final class ActivityTvBinding implements ViewBinding {
    /**
     * Reached only through getRoot. It is stored as RelativeLayout because bind casts the root to
     * that type.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView noCameraLabel;

    @NonNull
    public final FragmentContainerView overlayFrag;

    /**
     * Declared as plain View, so the layout may use any view class under this id.
     */
    @NonNull
    public final View shutter;

    @NonNull
    public final TextView statsLabel;

    @NonNull
    public final SurfaceView surfaceView;

    private ActivityTvBinding(@NonNull RelativeLayout rootView, @NonNull TextView noCameraLabel, @NonNull FragmentContainerView overlayFrag, @NonNull View shutter, @NonNull TextView statsLabel, @NonNull SurfaceView surfaceView) {
        this.rootView = rootView;
        this.noCameraLabel = noCameraLabel;
        this.overlayFrag = overlayFrag;
        this.shutter = shutter;
        this.statsLabel = statsLabel;
        this.surfaceView = surfaceView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTvBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout parameters are not resolved against any
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated unattached so that bind sees its own root. It is added to the
        // parent afterwards only when attachToParent is set, which then requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_tv, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTvBinding bind(@NonNull View rootView) {
        // The variable id holds the id of the view being looked up; a missing view is reported by name.
        int id;
        // Leaving the block on the first null lookup carries that view's id to the error below.
        // Later views are not checked once one is missing.
        missingId: {
            id = R.id.noCameraLabel;
            TextView noCameraLabel = ViewBindings.findChildViewById(rootView, id);
            if (noCameraLabel == null) {
                break missingId;
            }

            id = R.id.overlayFrag;
            FragmentContainerView overlayFrag = ViewBindings.findChildViewById(rootView, id);
            if (overlayFrag == null) {
                break missingId;
            }

            id = R.id.shutter;
            View shutter = ViewBindings.findChildViewById(rootView, id);
            if (shutter == null) {
                break missingId;
            }

            id = R.id.statsLabel;
            TextView statsLabel = ViewBindings.findChildViewById(rootView, id);
            if (statsLabel == null) {
                break missingId;
            }

            id = R.id.surfaceView;
            SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
            if (surfaceView == null) {
                break missingId;
            }

            // A root that is not a RelativeLayout fails this cast with ClassCastException.
            return new ActivityTvBinding((RelativeLayout) rootView, noCameraLabel, overlayFrag, shutter, statsLabel, surfaceView);
        }
        // The resource name makes the message name the missing view instead of giving its numeric
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
