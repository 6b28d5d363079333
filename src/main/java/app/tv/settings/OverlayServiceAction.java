/*
 * Runs one of three TVOverlayFragment actions against the bound ServiceApi, chosen by the kind
 * passed to the constructor. Kind 0 syncs the overlay controls with the streaming state, kind 1
 * calls removeListener with the fragment, and any other kind calls detachListener with it.
 */
package app.tv.settings;

import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;

import camera.CameraControls;

import kotlin.jvm.internal.Intrinsics;

import pl.seltavan.tv.TVOverlayFragment;

public final class OverlayServiceAction implements ServiceBindingFragment.ServiceCallback {

    @Override
    public final void accept(Object val) {
        switch (this.kind) {
            case 0: {
                final TVOverlayFragment fragment = this.fragment;
                ServiceApi serviceApi = (ServiceApi) val;
                int i = TVOverlayFragment.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(serviceApi, "api");

                // binding is a late-initialized property; reading it before it is set throws an
                // uninitialized-property exception instead of failing later with a
                // NullPointerException.
                CameraControls binding = fragment.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                // The shutter button's active state follows isStreaming, and the record-mode
                // button is enabled exactly when not streaming (true ^ x is !x): while streaming,
                // the shutter is active and record mode is disabled.
                binding.shutterButton.setActive(serviceApi.isStreaming(), false);

                binding = fragment.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                }
                binding.recModeButton.setEnabled(true ^ serviceApi.isStreaming());

                fragment.updateTimer(serviceApi);


                break;
            }
            case 1: {
                final TVOverlayFragment fragment = this.fragment;
                ServiceApi serviceApi = (ServiceApi) val;
                int i = TVOverlayFragment.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(serviceApi, "api");
                serviceApi.removeListener(fragment);


                break;
            }
            // Every kind other than 0 or 1 lands here.
            default: {
                final TVOverlayFragment fragment = this.fragment;
                ServiceApi serviceApi = (ServiceApi) val;
                int i = TVOverlayFragment.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(serviceApi, "api");
                serviceApi.detachListener(fragment);


                break;
            }
        }
    }

    public OverlayServiceAction(TVOverlayFragment tvOverlayFragment, int kind) {
        this.kind = kind;
        this.fragment = tvOverlayFragment;
    }
    public final int kind;
    public final TVOverlayFragment fragment;
}
