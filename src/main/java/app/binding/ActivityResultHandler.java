/*
 * Reacts to two events for one OverlayFragment. A notification-queue change toggles the
 * notification bar. A permission-request result starts the record action, but only when every
 * requested permission was granted. Both paths read the fragment's bindings.
 */
package app.binding;

import java.util.Iterator;
import java.util.Map;

import androidx.activity.result.ActivityResultCallback;

import pl.seltavan.OverlayFragment;
import pl.seltavan.visuals.ShutterButton;

import app.ui.binding.OverlayBinding;
import app.ui.binding.UsbSession;
import events.Consumer;
import kotlin.jvm.internal.Intrinsics;
import app.notification.NotificationQueue;

/**
 * The fragment is set once at construction and shared by both callbacks; no other state is kept.
 */
public final class ActivityResultHandler implements ActivityResultCallback, Consumer {
    public final OverlayFragment fragment;

    @Override
    public final void accept(Object obj) {
        OverlayFragment overlayFragment = this.fragment;
        NotificationQueue.QueueChanged queueChanged = (NotificationQueue.QueueChanged) obj;
        int i = OverlayFragment.DEFAULT_STATE;
        Intrinsics.checkNotNullParameter(overlayFragment, "this$0");
        OverlayBinding overlayBinding = overlayFragment.binding;
        int i2 = 0;
        if (overlayBinding != null) {
            // Visibility 8 is View.GONE and 0 is View.VISIBLE, so the bar hides exactly when the
            // queue is empty. The event's own contents are never read.
            if (NotificationQueue.instance.isEmpty()) {
                i2 = 8;
            }
            overlayBinding.notificationBar.setVisibility(i2);
            return;
        }
        // A null binding ends in an exception instead of a skipped update.
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    public final void onActivityResult(Object obj) {
        OverlayFragment overlayFragment = this.fragment;
        Map map = (Map) obj;
        int i = OverlayFragment.DEFAULT_STATE;
        Intrinsics.checkNotNullParameter(overlayFragment, "this$0");
        Intrinsics.checkNotNullExpressionValue(map, "permissions");
        boolean isEmpty = map.isEmpty();
        // true only when every requested permission was granted
        boolean z = true;
        // An empty map leaves z true, so a result with no entries counts as fully granted.
        if (!isEmpty) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                // Comparing against Boolean.TRUE also treats a null value as denied. The loop
                // stops at the first denial.
                if (!Intrinsics.areEqual(((Map.Entry) it.next()).getValue(), Boolean.TRUE)) {
                    z = false;
                    break;
                }
            }
        }

        if (z) {
            UsbSession usbSession = overlayFragment.controlsBinding;
            ShutterButton shutterButton = null;
            // A missing controls binding or a missing record button skips the action without
            // error.
            if (usbSession != null) {
                shutterButton = (ShutterButton) usbSession.recordBtn;
            }

            if (shutterButton != null) {
                overlayFragment.getRecordingSession().execute(new ApiResultHandler(shutterButton, overlayFragment, 0));
            }
        }
    }

    public ActivityResultHandler(OverlayFragment overlayFragment) {
        this.fragment = overlayFragment;
    }
}
