/*
 * Once the service API is available, sets the shutter button, the record-mode button and the
 * fragment's other controls to match whether the service is recording.
 */
package app.overlay.ui;

import android.widget.CompoundButton;

import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;
import pl.seltavan.OverlayFragment;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;

public final class ShutterStateListener implements ServiceBindingFragment.ServiceCallback {

    public final ShutterButton shutterButton;
    public final RecModeButton recModeButton;
    public final OverlayFragment fragment;

    @Override
    public final void accept(final Object api) {
        final ShutterButton shutterBtn = shutterButton;
        final CompoundButton recModeBtn = recModeButton;
        final OverlayFragment res = fragment;
        final ServiceApi serviceApi = (ServiceApi) api;

        shutterBtn.setRecording(serviceApi.isRecording(), false);
        // The record-mode button is disabled while recording, so the mode can't be switched
        // mid-recording.
        recModeBtn.setEnabled(!serviceApi.isRecording());
        // The fragment's own controls are updated last, after both buttons.
        res.updateControls(serviceApi);
    }

    public ShutterStateListener(ShutterButton shutterButton, RecModeButton recModeButton, OverlayFragment fragment) {
        this.shutterButton = shutterButton;
        this.recModeButton = recModeButton;
        this.fragment = fragment;
    }

}
