package app.feedback;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import ga.u_2;
import pl.seltavan.vr.R;
import pl.seltavan.vr.VRActivity;
import pl.seltavan.vr.VRMain;

public final class WritePermissionClickListener implements View.OnClickListener {
    public final VRMain main;

    public WritePermissionClickListener(VRMain main) {
        this.main = main;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VRMain vrMain = this.main;
        u_2.k(vrMain, "this$0");
        u_2.j(view, "it");
        // From API 29 the WRITE_EXTERNAL_STORAGE check is skipped and playback toggles directly.
        if (Build.VERSION.SDK_INT >= 29) {
            VRMain.togglePlayback(vrMain, view);
        } else {
            VRActivity activity = vrMain.hostActivity;
            if (activity == null) {
                u_2.w("activity");
                throw null;
            } else if (!y1.b_2.a(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                TextView textView = vrMain.statusView;
                if (textView != null) {
                    textView.setText(R.string.write_permission_required);
                    return;
                }
                return;
            } else {
                VRMain.togglePlayback(vrMain, view);
            }
        }
    }
}
