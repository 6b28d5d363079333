/*
 * Dispatches a view click to one of three actions chosen by kind: resetting the overlay scene,
 * asking a LUT adapter's listener to add an entry, or opening the most recent media item in a
 * gallery app from the TV overlay. The owner field is cast to whatever type the chosen action
 * needs.
 */
package app.binding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import app.lut.LutAdapter;
import app.capture.MediaStoreUtils;
import permissions.PermissionUtils;
import pl.seltavan.OverlayFragment;
import pl.seltavan.R;
import pl.seltavan.tv.TVOverlayFragment;
import results.DeviceHolder;
import app.analytics.AnalyticsLogger;

public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                OverlayFragment.resetScene((OverlayFragment) this.owner);
                return;
            case 1:
                LutAdapter lutAdapter = (LutAdapter) this.owner;
                Intrinsics.checkNotNullParameter(lutAdapter, "this$0");
                LutAdapter.LutListener lutListener = lutAdapter.listener;
                // With no listener set, the click does nothing.
                if (lutListener != null) {
                    lutListener.onAddClicked();
                }
                return;
            default:
                TVOverlayFragment tVOverlayFragment = (TVOverlayFragment) this.owner;
                int i = TVOverlayFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(tVOverlayFragment, "this$0");
                // From API 29 the read-storage permission is not checked. Below it, a missing
                // permission goes straight to the not-found message.
                if (Build.VERSION.SDK_INT >= 29 || PermissionUtils.hasPermission(tVOverlayFragment.getContext(), "android.permission.READ_EXTERNAL_STORAGE")) {
                    Context requireContext = tVOverlayFragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    Uri findLatestUri = MediaStoreUtils.findLatestUri(requireContext);
                    if (findLatestUri != null) {
                        Timber.d("got latest media uri: " + findLatestUri);
                        Context requireContext2 = tVOverlayFragment.requireContext();
                        Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
                        // A present holder yields an Intent that is passed to
                        // AnalyticsLogger.instance.track. An empty holder shows the
                        // gallery-not-available message instead.
                        DeviceHolder openInGallery = MediaStoreUtils.openInGallery(requireContext2, findLatestUri);
                        if (openInGallery.isPresent()) {
                            AnalyticsLogger.instance.track((Intent) openInGallery.get());
                            return;
                        } else {
                            // A toast duration of 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(tVOverlayFragment.requireContext(), R.string.gallery_not_available, 0).show();
                            return;
                        }
                    }
                    // Reached when no latest media URI is found; it uses the same message as the
                    // missing-permission case.
                    Toast.makeText(tVOverlayFragment.requireContext(), R.string.latest_photo_not_found, 0).show();
                    return;
                }
                Toast.makeText(tVOverlayFragment.requireContext(), R.string.latest_photo_not_found, 0).show();
                return;
        }
    }

    public ClickListener(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }
}
