/*
 * Binds the views of the overlay layout. inflate looks up each required child by id, stops at the
 * first one missing and reports its resource name, and otherwise builds a kind 0 instance. A
 * second constructor fills the same fields with the views of a controls layout and sets kind to 1,
 * so what a field holds depends on kind. Callers should read kind before casting a field to a
 * concrete widget type.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import pl.seltavan.R;
import pl.seltavan.visuals.AdjustSlider;
import pl.seltavan.visuals.AnimatedButton;
import pl.seltavan.visuals.AudioVolumeMeterView;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;

// Holds the views of either the overlay layout (kind 0) or a controls layout (kind 1).
public final class OverlayBinding {
    /**
     * 0 when built by the overlay constructor or inflate, 1 when built by the controls
     * constructor; it takes no other value.
     */
    public final int kind;

    @NonNull
    public final FrameLayout root;

    @NonNull
    public final ImageButton settingsBtn;

    @NonNull
    public final View bottomContent;

    @NonNull
    public final ConstraintLayout topContent;

    /**
     * The only nullable field, because inflate accepts an overlay layout that lacks this child.
     */
    @Nullable
    public final ViewGroup vuContent;

    @NonNull
    public final View adjuster;

    @NonNull
    public final ImageButton warningBtn;

    @NonNull
    public final ImageView stillImage;

    @NonNull
    public final TextView screenLockBtn;

    @NonNull
    public final View vuMeter;

    /**
     * Used by inflate; every argument is stored unchanged, and vuContent may be null.
     */
    public OverlayBinding(@NonNull FrameLayout root, @NonNull AdjustSlider adjuster, @NonNull FrameLayout bottomContent, @NonNull ConstraintLayout topContent, @Nullable FrameLayout vuContent, @NonNull AnimatedButton screenLockBtn, @NonNull ImageButton settingsBtn, @NonNull ImageView stillImage, @NonNull AudioVolumeMeterView vuMeter, @NonNull ImageButton warningBtn) {
        kind = 0;
        this.root = root;
        this.adjuster = adjuster;
        this.bottomContent = bottomContent;
        this.topContent = topContent;
        this.vuContent = vuContent;
        this.screenLockBtn = screenLockBtn;
        this.settingsBtn = settingsBtn;
        this.stillImage = stillImage;
        this.vuMeter = vuMeter;
        this.warningBtn = warningBtn;
    }

    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static OverlayBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so the root's layout params come from parent while
        // adding happens below. parent must be non-null when attachToParent is true, or addView
        // throws.
        View rootView = inflater.inflate(R.layout.overlay, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }

        // Before each required lookup, id is set to that view's id, so a break out of the labeled
        // block leaves id naming the missing view.
        int id;
        missingId:
        {
            id = R.id.adjuster;
            AdjustSlider adjuster = (AdjustSlider) ViewBindings.findChildViewById(rootView, id);
            if (adjuster == null) {
                break missingId;
            }

            id = R.id.overlayBottomContent;
            FrameLayout bottomContent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomContent == null) {
                break missingId;
            }

            id = R.id.overlayTopContent;
            ConstraintLayout topContent = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (topContent == null) {
                break missingId;
            }

            // Optional view, may be absent from the layout.
            FrameLayout vuContent = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.overlayVUContent);

            id = R.id.screenLockBtn;
            AnimatedButton screenLockBtn = (AnimatedButton) ViewBindings.findChildViewById(rootView, id);
            if (screenLockBtn == null) {
                break missingId;
            }

            id = R.id.settingsBtn;
            ImageButton settingsBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (settingsBtn == null) {
                break missingId;
            }

            id = R.id.stillImageView;
            ImageView stillImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (stillImage == null) {
                break missingId;
            }

            id = R.id.vuMeterView;
            AudioVolumeMeterView vuMeter = (AudioVolumeMeterView) ViewBindings.findChildViewById(rootView, id);
            if (vuMeter == null) {
                break missingId;
            }

            id = R.id.warningBtn;
            ImageButton warningBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (warningBtn == null) {
                break missingId;
            }

            // Reached only when all eight required views were found. The root cast assumes the
            // layout's top element is a FrameLayout.
            return new OverlayBinding((FrameLayout) rootView, adjuster, bottomContent, topContent, vuContent,
                    screenLockBtn, settingsBtn, stillImage, vuMeter, warningBtn);
        }
        // Lookups stop at the first missing view in the order above. If settingsBtn is missing,
        // the message ends in a name such as package:id/settingsBtn, and the views after it are
        // never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Stores the controls layout's views by position. The RecModeButton lands in bottomContent,
     * the ShutterButton in adjuster, the Chronometer in screenLockBtn and the third ImageButton in
     * vuMeter, so field names describe kind 0 only.
     */
    public OverlayBinding(
            @NonNull FrameLayout rootView,
            @NonNull ImageButton imageButton,
            @NonNull RecModeButton recModeButton,
            @NonNull ConstraintLayout constraintLayout,
            @NonNull ConstraintLayout innerLayout,
            @NonNull ShutterButton shutterButton,
            @NonNull ImageButton secondImageButton,
            @NonNull ImageView imageView,
            @NonNull Chronometer chronometer,
            @NonNull ImageButton thirdImageButton) {
        kind = 1;
        this.root = rootView;
        this.settingsBtn = imageButton;
        this.bottomContent = recModeButton;
        this.topContent = constraintLayout;
        this.vuContent = innerLayout;
        this.adjuster = shutterButton;
        this.warningBtn = secondImageButton;
        this.stillImage = imageView;
        this.screenLockBtn = chronometer;
        this.vuMeter = thirdImageButton;
    }
}
