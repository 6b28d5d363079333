/*
 * Handles taps for two overlay controls chosen by mode: mode 0 is the shutter, and any other value
 * opens the newest media item in a gallery. Below API 29 a shutter tap only asks for storage
 * permissions; from API 29 up it waits for the recording session to bind, then requests a
 * thumbnail for the output URI in still mode, or otherwise stops a running recording or starts a
 * new one. The gallery path checks read permission below API 29 and shows a toast when no media
 * item, or no gallery, is found.
 */
package app.binding

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast
import app.analytics.AnalyticsLogger
import app.capture.MediaStoreUtils
import app.camera.ui.CaptureMode
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.addTo
import permission.PermissionHelper as PermissionChecker
import timber.log.Timber
import pl.seltavan.OverlayFragment
import pl.seltavan.R
import pl.seltavan.visuals.ShutterButton

class OverlayClickListener(
    val fragment: OverlayFragment,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val f = fragment
                if (Build.VERSION.SDK_INT < 29) {
                    // The tap launches the permission request and does nothing else on these
                    // versions.
                    f.permissionLauncher.launch(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"))
                } else {
                    // The cast throws ClassCastException if this listener is set on a view that is
                    // not a ShutterButton.
                    val button = v as ShutterButton
                    // When the bound session is not connected, the tap is ignored and the button
                    // stays enabled.
                    f.recordingSession.whenBound { api ->
                        if (!api.isConnected) return@whenBound
                        // Disabled first so a second tap can't start another capture while this one is pending.
                        button.isEnabled = false
                        if (button.recMode == CaptureMode.STILL) {
                            // Success and error both re-enable the button on the main thread; the
                            // subscription is added to recordingDisposables.
                            api.getThumbnail(f.outputUri).observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ button.isEnabled = true }, { button.isEnabled = true }).addTo(f.recordingDisposables)
                        } else if (api.isRunning) {
                            // The busy ring shows until the service reports the start, end or failure (refreshOverlay).
                            button.showOverlay()
                            api.stop()
                        } else {
                            button.showOverlay()
                            // Enabled again by ShutterStateHandler once the service reports it isn't running.
                            f.controls?.modeBtn?.isEnabled = false
                            api.startRecording()
                        }
                    }
                }
            }
            else -> {
                val f = fragment

                if (Build.VERSION.SDK_INT < 29) {
                    // From API 29 up, no runtime check is made before querying the media store.
                    if (!PermissionChecker.isGranted(f.requireContext(), "android.permission.READ_EXTERNAL_STORAGE")) {
                        Toast.makeText(f.requireContext(), R.string.latest_photo_not_found, Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                // A null result means no media item was found and leads to the toast at the end.
                val uri = MediaStoreUtils.findLatestUri(f.requireContext())
                if (uri != null) {
                    Timber.d("got latest media uri: $uri")
                    val optional = MediaStoreUtils.openInGallery(f.requireContext(), uri)
                    // A gallery-open event is logged only when a gallery was started; otherwise the
                    // user gets a toast.
                    if (optional.value != null) {
                        AnalyticsLogger.logGalleryOpen(optional.value)
                    } else {
                        Toast.makeText(f.requireContext(), R.string.gallery_not_available, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(f.requireContext(), R.string.latest_photo_not_found, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
