/*
 * Holds two deferred tasks chosen by kind, with four untyped slots whose meaning depends on the
 * task. Kind 0 builds the overlay's controls binding from the view inflated into the bottom
 * content area and hands it to the fragment. It then wires the shutter, mode, tune and gallery
 * buttons according to the overlay mode. Any other kind forwards the slots to
 * TvAudioConfigureFragment.showErrorOnPreference.
 */
package app.binding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.SwitchPreference;

import app.camera.ui.CaptureMode;
import pl.seltavan.databinding.ControlsBinding;
import android.view.ViewGroup;
import app.ui.binding.OverlayBinding;
import app.util.VrDevicesKt;
import app.func.Supplier0;
import kotlin.jvm.internal.Intrinsics;
import pl.seltavan.OverlayFragment;
import pl.seltavan.R;
import pl.seltavan.tv.TvAudioConfigureFragment;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;
import app.camera.settings.AppSettings;
import androidx.viewbinding.ViewBindings;

public final class ViewBindingRunnable implements Runnable {
    public final int kind;
    /**
     * The slot names fit kind 0 only. The other kind reuses the slots for a SwitchPreference, a
     * Throwable, the fragment and a Supplier0.
     */
    public final Object container;
    public final Object fragment;
    public final Object view;
    public final Object preferences;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                OverlayBinding rootViewHolder = (OverlayBinding) this.container;
                OverlayFragment overlayFragment = (OverlayFragment) this.fragment;
                View view = (View) this.view;
                AppSettings appSettings = (AppSettings) this.preferences;
                int i = OverlayFragment.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(rootViewHolder, "$this_apply");
                Intrinsics.checkNotNullParameter(overlayFragment, "this$0");
                Intrinsics.checkNotNullParameter(view, "$view");
                Intrinsics.checkNotNullParameter(appSettings, "$preferences");
                // The controls layout is taken as the first child of bottomContent and is cast to
                // ConstraintLayout when the binding is built.
                View inflate = ((ViewGroup) rootViewHolder.bottomContent).getChildAt(0);
                // i2 holds the id of the view being looked up, reported if it is missing
                int i2 = R.id.galleryBtn;
                ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.galleryBtn);
                if (imageButton != null) {
                    i2 = R.id.modeBtn;
                    RecModeButton recModeButton = (RecModeButton) ViewBindings.findChildViewById(inflate, R.id.modeBtn);
                    if (recModeButton != null) {
                        i2 = R.id.recordBtn;
                        ShutterButton shutterButton = (ShutterButton) ViewBindings.findChildViewById(inflate, R.id.recordBtn);
                        if (shutterButton != null) {
                            i2 = R.id.timerText;
                            Chronometer chronometer = (Chronometer) ViewBindings.findChildViewById(inflate, R.id.timerText);
                            if (chronometer != null) {
                                i2 = R.id.tuneBtn;
                                ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.tuneBtn);
                                if (imageButton2 != null) {
                                    i2 = R.id.vrBtn;
                                    ImageButton imageButton3 = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.vrBtn);
                                    if (imageButton3 != null) {
                                        // All six views were found, so the binding is built and
                                        // stored on the fragment before any listener is attached.
                                        ControlsBinding usbSession = new ControlsBinding((ConstraintLayout) inflate, imageButton, recModeButton, shutterButton, chronometer, imageButton2, imageButton3);
                                        overlayFragment.setControls(usbSession);
                                        // Asks for a new insets pass on the root view once the
                                        // controls are in place.
                                        view.requestApplyInsets();
                                        imageButton2.setOnClickListener(new ClickAction(overlayFragment, 1));
                                        ShutterButton shutterButton2 = (ShutterButton) usbSession.recordBtn;
                                        Intrinsics.checkNotNullExpressionValue(shutterButton2, "binding.recordBtn");
                                        RecModeButton recModeButton2 = (RecModeButton) usbSession.modeBtn;
                                        Intrinsics.checkNotNullExpressionValue(recModeButton2, "binding.modeBtn");
                                        shutterButton2.setOnClickListener(new OverlayClickListener(overlayFragment, 0));
                                        // Only NORMAL mode offers mode switching, VR and the
                                        // gallery; every other mode fixes capture to STILL.
                                        if (overlayFragment.getOverlayMode() == OverlayFragment.OverlayMode.NORMAL) {
                                            shutterButton2.setRecMode(appSettings.getRecordMode());
                                            // The switch is checked for STILL, matching
                                            // CheckedChangeListener kind 0, which maps checked
                                            // back to STILL.
                                            recModeButton2.setChecked(appSettings.getRecordMode() == CaptureMode.STILL);
                                            recModeButton2.setOnCheckedChangeListener(new CheckedChangeListener(appSettings, shutterButton2, 0));
                                            // The shutter and mode buttons are handed to
                                            // ShutterStateHandler once the recording session is
                                            // bound.
                                            overlayFragment.getRecordingSession().whenBound(new ShutterStateHandler(shutterButton2, recModeButton2, overlayFragment));
                                            // The VR button is shown only when isVrDevice is true
                                            // for the view's context.
                                            usbSession.vrBtn.setVisibility(!VrDevicesKt.isVrDevice(view.getContext()) ? View.GONE : View.VISIBLE);
                                            imageButton.setOnClickListener(new OverlayClickListener(overlayFragment, 1));
                                            overlayFragment.loadLastPhotoThumbnail(imageButton);
                                        } else {
                                            shutterButton2.setRecMode(CaptureMode.STILL);
                                            // Checked and disabled, the mode switch shows STILL
                                            // and cannot change it, so no change listener is
                                            // attached in this branch.
                                            recModeButton2.setChecked(true);
                                            recModeButton2.setEnabled(false);
                                            usbSession.vrBtn.setVisibility(View.GONE);
                                            imageButton.setVisibility(View.GONE);
                                            usbSession.timerText.setVisibility(View.GONE);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached when any lookup returns null; i2 then names the first missing view. For
                // example, it names timerText if the first three lookups succeeded.
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i2)));
            default:
                // Arguments are cast from the slots in order, so the constructor's argument order
                // must match them.
                TvAudioConfigureFragment.showErrorOnPreference((SwitchPreference) this.container, (Throwable) this.fragment, (TvAudioConfigureFragment) this.view, (Supplier0) this.preferences);
                return;
        }
    }

    /**
     * kind is the last argument; the four objects fill container, fragment, view and preferences
     * in that order.
     */
    public ViewBindingRunnable(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.container = obj;
        this.fragment = obj2;
        this.view = obj3;
        this.preferences = obj4;
    }
}
