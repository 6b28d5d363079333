/*
 * Adapts OverlayFragment.onRecordClicked into a (View) -> Unit that runs against the bound
 * fragment. The receiver must be an OverlayFragment; anything else fails the cast at click time.
 */
package app.overlay.ui

import android.Manifest
import android.os.Build
import android.view.View
import kotlin.jvm.internal.AdaptedFunctionReference
import permissions.PermissionUtil
import pl.seltavan.OverlayFragment

class RecordClickAction(receiver: Any?) : (View) -> Unit, AdaptedFunctionReference(1, receiver, OverlayFragment::class.java,
    "onRecordClicked", "onRecordClicked(Landroid/view/View;)Z", 8) {
    override fun invoke(view: View): Unit = (receiver as OverlayFragment).run {
        val sdkInt = Build.VERSION.SDK_INT
        // From API 29 the click goes straight to the recorder. Older versions first ask for
        // external storage read and write access.
        if (sdkInt >= 29) {
            recorder.submit(ClickActionCallback(view, this))
        } else {
            val permissionRequest = PermissionUtil.PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            // The callback is registered before request, so RecordPermissionCallback gets the
            // result and carries on with the same view.
            permissionRequest.callback(RecordPermissionCallback(this, view))
            permissionRequest.request(r0())
        }
    }
}
