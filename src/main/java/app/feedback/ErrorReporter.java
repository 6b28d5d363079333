package app.feedback;

import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ga.u_2;
import pl.seltavan.R;
import pl.seltavan.vr.VRMain;
import w7.e_2;

public final class ErrorReporter implements e_2 {
    public final VRMain main;

    public ErrorReporter(VRMain main) {
        this.main = main;
    }

    @Override // w7.e_2
    public final void c(Object obj) {
        VRMain vrMain = this.main;
        Throwable th = (Throwable) obj;
        u_2.k(vrMain, "this$0");
        // The error is recorded before the UI update, so it is logged even when statusView is
        // null.
        FirebaseCrashlytics.getInstance().recordException(th);
        TextView textView = vrMain.statusView;
        if (textView != null) {
            textView.setText(R.string.usb_device_error_msg);
        }
    }
}
