/*
 * Turns a throwable into a message the user can read. Known exception types map to string
 * resources, and UVC errors are also matched on their error code. Anything else uses the
 * throwable's localized message, or a generic USB error when there is none. Also reads a raw
 * resource as text.
 */
package app.diagnostics

import android.content.Context
import android.content.res.Resources
import androidx.annotation.RawRes
import android.opengl.GLException
import app.gl.EGLException
import pl.seltavan.R
import pl.seltavan.config.NoDeviceConfigException
import pl.seltavan.jni.UVCException
import pl.seltavan.usb.UsbConnectionException

object ErrorMessages {

    @JvmStatic
    fun getErrorMessage(th: Throwable?, context: Context): String = when {
        th is NoDeviceConfigException -> context.getString(R.string.no_config_error)
        th is UVCException -> when (th.errorCode) {
            -1 -> context.getString(R.string.uvc_error_io)
            -6 -> context.getString(R.string.uvc_error_device_busy)
            -11 -> context.getString(R.string.uvc_error_mem)
            -50 -> context.getString(R.string.uvc_error_invalid_device)
            else -> buildString {
                append("Error: ")
                append(th.message)
                append(" (")
                append(th.errorCode)
                append(':')
                append(th.errno)
                append(')')
            }
        }
        th is GLException -> context.getString(R.string.error_opengl)
        th is EGLException -> context.getString(R.string.error_opengl)
        th is UsbConnectionException -> context.getString(R.string.uvc_error_io)
        // `is` checks are false for null, so a null throwable falls through to here.
        th == null -> context.getString(R.string.usb_device_error_msg)
        th.localizedMessage != null -> th.localizedMessage!!
        else -> context.getString(R.string.usb_device_error_msg)
    }

    @JvmStatic
    fun readRawResource(resources: Resources, @RawRes resId: Int): String {
        // Reads the whole resource into memory; `use` closes the stream even if reading fails.
        return resources.openRawResource(resId).bufferedReader().use { it.readText() }
    }
}
