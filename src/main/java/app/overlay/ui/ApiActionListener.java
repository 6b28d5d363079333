/*
 * Adds the overlay fragment as a listener on the service API passed in when kind is 0, and removes
 * it for any other kind.
 */
package app.overlay.ui;

import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;
import pl.seltavan.OverlayFragment;

public final class ApiActionListener implements ServiceBindingFragment.ServiceCallback {

    public final OverlayFragment fragment;
    public final int kind;

    @Override
    public final void accept(final Object api) {
        switch (kind) {
            case 0:
                ((ServiceApi) api).addListener(fragment);
                break;
            // Any nonzero kind takes this path, not just 1.
            default:
                ((ServiceApi) api).removeListener(fragment);
                break;
        }
    }

    public ApiActionListener(OverlayFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

}
