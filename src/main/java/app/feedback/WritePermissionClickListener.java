/*
 * Click handler that toggles playback through VRMain, gating it on external-storage write
 * permission only on API levels below 29; from 29 on, the toggle runs unchecked. Without the
 * permission, the status view shows a message and playback is left alone.
 */
package app.feedback;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;

import pl.seltavan.R;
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
        Intrinsics.checkNotNullParameter(vrMain, "this$0");
        Intrinsics.checkNotNullExpressionValue(view, "it");
        if (Build.VERSION.SDK_INT >= 29) {
            VRMain.togglePlayback(vrMain, view);
        } else {
            VRActivity activity = vrMain.hostActivity;
            if (activity == null) {
                // A null hostActivity ends in an uninitialized-property exception before any
                // permission check.
                Intrinsics.throwUninitializedPropertyAccessException("activity");
                throw null;
            } else if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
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
