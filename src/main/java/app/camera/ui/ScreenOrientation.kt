/*
 * Activity extension that turns the current configuration orientation and display rotation into an
 * ActivityInfo screen orientation constant.
 */
package app.camera.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.view.Surface

fun Activity.screenOrientation(): Int {
    val config = resources.configuration
    // On API 30 and later the activity's display is used, and it must be non-null.
    val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        display!!.rotation
    } else {
        @Suppress("Deprecation")
        windowManager.defaultDisplay.rotation
    }
    // Any non-landscape configuration takes the portrait branch. For example, portrait with
    // ROTATION_180 gives REVERSE_PORTRAIT, and landscape with ROTATION_270 gives
    // REVERSE_LANDSCAPE.
    return if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        }
    } else {
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        }
    }
}
