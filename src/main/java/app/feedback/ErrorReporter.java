/*
 * Handles stream errors as an RxJava consumer: each throwable is sent to Crashlytics as a
 * non-fatal report, then the status text, when present, is switched to the USB device error
 * message.
 */
package app.feedback;

import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;
import pl.seltavan.R;
import pl.seltavan.vr.VRMain;

public final class ErrorReporter implements Consumer<Throwable> {
    public final VRMain main;

    public ErrorReporter(VRMain main) {
        this.main = main;
    }

    @Override
    public final void accept(Throwable obj) {
        VRMain vrMain = this.main;
        Throwable th = (Throwable) obj;
        Intrinsics.checkNotNullParameter(vrMain, "this$0");
        FirebaseCrashlytics.getInstance().recordException(th);
        // Reporting happens even when no status view exists.
        TextView textView = vrMain.statusView;
        if (textView != null) {
            textView.setText(R.string.usb_device_error_msg);
        }
    }
}
