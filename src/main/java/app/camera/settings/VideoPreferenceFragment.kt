package app.camera.settings

import android.hardware.usb.UsbDevice
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.ui.settings.AspectRatioDialog
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceApi
import app.usb.UsbServiceFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.rxjava3.disposables.CompositeDisposable
import pl.seltavan.config.prefs.AspectRatioListPreference
import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.VideoDevice

class VideoPreferenceFragment : PreferenceFragmentCompat(), UsbDeviceListener {

    val usbApiHolder: Lazy<UsbServiceFragment> = lazy { UsbServiceFragment.obtain(this) }
    val prefsHelperHolder: Lazy<AppSettings> = lazy { AppSettings(this.context) }
    val disposables = CompositeDisposable()

    /**
     * True only for MJPEG formats while the MJPEG_OPTIONS feature flag is on.
     */
    fun isMjpegSupported(format: FormatFrameSelection): Boolean {
        return format.format.colorFormat == ColorFormat.MJPEG &&
                FirebaseRemoteConfig.getInstance().getBoolean("MJPEG_OPTIONS")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Registers as a listener once the USB service is bound. onDestroy removes the listener
        // the same way.
        usbApiHolder.value.whenBound { api -> api!!.addDeviceListener(this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        usbApiHolder.value.whenBound { api -> api!!.removeDeviceListener(this) }
    }

    /**
     * Aspect ratio preferences open AddAspectRatioDialogFragment, with the preference key in its
     * arguments and this fragment as its target. Every other preference uses the default dialog.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is AspectRatioListPreference) {
            val key = preference.key

            val f = AspectRatioDialog()

            val b = Bundle()
            b.putString("key", key)
            f.arguments = b

            f.setTargetFragment(this, 0)
            f.show(parentFragmentManager, "AddAspectRatioDialogFragment")
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    override fun onAttachedUsbDevice(api: UsbServiceApi?, device: UsbDevice?) {}

    override fun onDetachedUsbDevice(api: UsbServiceApi, device: UsbDevice?, requested: Boolean) {
        // Acts only while attached and before state is saved. parentFragmentManager throws when
        // this fragment has no manager.
        if (isAdded && !this.isStateSaved) {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onVideoDeviceConnected(api: UsbServiceApi?, device: VideoDevice?) {
    }

    override fun onUsbDeviceError(api: UsbServiceApi, error: UsbDeviceError?) {}

    companion object {
        const val defaultValue: Int = 0
    }
}
