/*
 * Reports a USB device error on the phone activity (kind 0) or the TV activity (any other kind)
 * when run as a Runnable. When showMessage is set, it first swaps the camera preview for the
 * no-camera label and shows the error text through the activity's notifier. Then, unless the
 * activity is finishing, it opens an error dialog whose Intent leads to the matching configure
 * screen. The dialog step runs whether or not showMessage is set.
 */
package app.binding;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import pl.seltavan.databinding.ActivityTvBinding;
import app.usb.UsbDeviceError;
import kotlin.jvm.internal.Intrinsics;
import pl.seltavan.MainActivity;
import pl.seltavan.config.ConfigureActivity;
import pl.seltavan.tv.TvActivity;
import pl.seltavan.tv.TvConfigureActivity;
import app.analytics.UsbErrorDialog;
import app.diagnostics.ErrorMessages;
import app.util.DialogsKt;
import pl.seltavan.databinding.ActivityMainBinding;

public final class ErrorReportRunnable implements Runnable {
    public final int kind;
    public final boolean showMessage;
    /**
     * Declared as UsbDeviceActivity but cast to MainActivity or TvActivity according to kind, so
     * kind must match the activity passed in.
     */
    public final UsbDeviceActivity target;
    public final UsbDeviceError error;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                boolean z = this.showMessage;
                MainActivity mainActivity = (MainActivity) this.target;
                UsbDeviceError usbDeviceError = this.error;
                int i = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(usbDeviceError, "$e");
                if (z) {
                    // The binding field is re-read and null-checked before each view change. Any
                    // null ends in an exception before the error text is set.
                    ActivityMainBinding activityMainBinding = mainActivity.binding;
                    if (activityMainBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding.surfaceView.setVisibility(View.GONE);
                    activityMainBinding = mainActivity.binding;
                    if (activityMainBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding.noCameraLabel.setVisibility(View.VISIBLE);
                    activityMainBinding = mainActivity.binding;
                    if (activityMainBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityMainBinding.statsLabel.setVisibility(View.GONE);
                    // The message text is built from the error code alone, with the activity
                    // supplying the context; the device is not used here.
                    String str = ErrorMessages.getErrorMessage(usbDeviceError.error, mainActivity);
                    mainActivity.getNotifier().setTextIfChanged(str);
                }

                // A finishing activity gets no dialog, but the view changes above have already
                // been applied.
                if (!mainActivity.isFinishing()) {
                    // The Intent targets this activity's own configure screen. The phone and TV
                    // paths differ only here, in the stats label and in the binding type.
                    UsbErrorDialog usbErrorDialog = UsbErrorDialog.ErrorDialogFactory.newInstance(usbDeviceError.device, usbDeviceError.error, new Intent(mainActivity, ConfigureActivity.class));
                    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
                    // Both paths use the tag ErrorReport, so a dialog from either activity is
                    // shown under the same tag.
                    DialogsKt.showDialog(usbErrorDialog, fragmentManager, "ErrorReport");
                }
                return;
            default:
                z = this.showMessage;
                TvActivity tvActivity = (TvActivity) this.target;
                usbDeviceError = this.error;
                i = TvActivity.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(tvActivity, "this$0");
                Intrinsics.checkNotNullParameter(usbDeviceError, "$e");
                // Unlike the phone path, no stats label is hidden here.
                if (z) {
                    ActivityTvBinding tvBinding = tvActivity.binding;
                    if (tvBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    tvBinding.surfaceView.setVisibility(View.GONE);
                    tvBinding = tvActivity.binding;
                    if (tvBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    tvBinding.noCameraLabel.setVisibility(View.VISIBLE);
                    String str = ErrorMessages.getErrorMessage(usbDeviceError.error, tvActivity);
                    tvActivity.getNotifier().setTextIfChanged(str);
                }
                if (!tvActivity.isFinishing()) {
                    UsbErrorDialog usbErrorDialog = UsbErrorDialog.ErrorDialogFactory.newInstance(usbDeviceError.device, usbDeviceError.error, new Intent(tvActivity, TvConfigureActivity.class));
                    FragmentManager fragmentManager = tvActivity.getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
                    DialogsKt.showDialog(usbErrorDialog, fragmentManager, "ErrorReport");
                }
                return;
        }
    }

    public ErrorReportRunnable(boolean z, UsbDeviceActivity usbDeviceActivity, UsbDeviceError usbDeviceError, int i) {
        this.kind = i;
        this.showMessage = z;
        this.target = usbDeviceActivity;
        this.error = usbDeviceError;
    }
}
