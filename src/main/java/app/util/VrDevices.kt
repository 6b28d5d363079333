package app.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * A VR-ready phone: one that declares the high-performance VR mode (Daydream).
 */
fun isVrDevice(context: Context): Boolean =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE)
