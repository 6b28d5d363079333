/* View binding of res/layout/tv_overlay.xml, written by hand in the form the view binding generator gives (no generator runs in this build). */
package pl.seltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import pl.seltavan.R;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;

/**
 * Binds tv_overlay: a FrameLayout root with nine required views. These are the gallery, settings
 * and warning image buttons, the mode and record buttons, the top and bottom ConstraintLayout
 * containers, the still image view and the timer chronometer. Several ids (galleryBtn, modeBtn,
 * recordBtn, timerText) are the same R constants that ControlsBinding looks up. Lookups search
 * only under the root passed to bind, so each binding gets the views in its own hierarchy.
 */
public final class TvOverlayBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageButton galleryBtn;

    @NonNull
    public final RecModeButton modeBtn;

    @NonNull
    public final ConstraintLayout overlayBottomContent;

    @NonNull
    public final ConstraintLayout overlayTopContent;

    @NonNull
    public final ShutterButton recordBtn;

    @NonNull
    public final ImageButton settingsBtn;

    @NonNull
    public final ImageView stillImageView;

    @NonNull
    public final Chronometer timerText;

    @NonNull
    public final ImageButton warningBtn;

    /**
     * The constructor is private and takes the views in alphabetical order of their ids, the same
     * order bind looks them up. A new view has to be added to the fields, this signature and the
     * lookup chain together.
     */
    private TvOverlayBinding(@NonNull FrameLayout rootView, @NonNull ImageButton galleryBtn, @NonNull RecModeButton modeBtn, @NonNull ConstraintLayout overlayBottomContent, @NonNull ConstraintLayout overlayTopContent, @NonNull ShutterButton recordBtn, @NonNull ImageButton settingsBtn, @NonNull ImageView stillImageView, @NonNull Chronometer timerText, @NonNull ImageButton warningBtn) {
        this.rootView = rootView;
        this.galleryBtn = galleryBtn;
        this.modeBtn = modeBtn;
        this.overlayBottomContent = overlayBottomContent;
        this.overlayTopContent = overlayTopContent;
        this.recordBtn = recordBtn;
        this.settingsBtn = settingsBtn;
        this.stillImageView = stillImageView;
        this.timerText = timerText;
        this.warningBtn = warningBtn;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root keeps no parent layout params and is not attached. The
     * caller must add it to a hierarchy.
     */
    @NonNull
    public static TvOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches. attachToParent true adds the root afterwards through addView,
     * which needs a non-null parent.
     */
    @NonNull
    public static TvOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.tv_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TvOverlayBinding bind(@NonNull View rootView) {
        // The variable id holds the id of the view being looked up; a missing view is reported by name.
        int id;
        // Nine lookups run in fixed order, each preceded by setting id. The first null jumps out
        // of the block with id naming that view, so only the first missing view is ever reported.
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

            id = R.id.overlayBottomContent;
            ConstraintLayout overlayBottomContent = ViewBindings.findChildViewById(rootView, id);
            if (overlayBottomContent == null) {
                break missingId;
            }

            id = R.id.overlayTopContent;
            ConstraintLayout overlayTopContent = ViewBindings.findChildViewById(rootView, id);
            if (overlayTopContent == null) {
                break missingId;
            }

            id = R.id.recordBtn;
            ShutterButton recordBtn = ViewBindings.findChildViewById(rootView, id);
            if (recordBtn == null) {
                break missingId;
            }

            id = R.id.settingsBtn;
            ImageButton settingsBtn = ViewBindings.findChildViewById(rootView, id);
            if (settingsBtn == null) {
                break missingId;
            }

            id = R.id.stillImageView;
            ImageView stillImageView = ViewBindings.findChildViewById(rootView, id);
            if (stillImageView == null) {
                break missingId;
            }

            id = R.id.timerText;
            Chronometer timerText = ViewBindings.findChildViewById(rootView, id);
            if (timerText == null) {
                break missingId;
            }

            id = R.id.warningBtn;
            ImageButton warningBtn = ViewBindings.findChildViewById(rootView, id);
            if (warningBtn == null) {
                break missingId;
            }

            // The cast requires tv_overlay's root to be a FrameLayout. Otherwise this throws
            // ClassCastException rather than reporting a missing view.
            return new TvOverlayBinding((FrameLayout) rootView, galleryBtn, modeBtn, overlayBottomContent, overlayTopContent, recordBtn, settingsBtn, stillImageView, timerText, warningBtn);
        }
        // Reached only by a break from the block above. The message carries the full resource name
        // of the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
