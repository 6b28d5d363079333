/*
 * Shows the settings of the connected USB camera once the USB service is bound, storing every
 * preference through a CameraPreferences data store. It fills the format, resolution and
 * frame-rate lists from the device's formats, refreshes them whenever CameraPreferences reports a
 * new selection, and leaves the screen when the camera is detached. Subscriptions live in
 * disposables, and the device listener registered on binding is removed in onDestroy.
 */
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
import androidx.preference.ListPreference
import androidx.preference.PreferenceCategory
import app.util.device.CameraUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.addTo
import pl.seltavan.R
import pl.seltavan.config.prefs.FPSPreference
import pl.seltavan.config.prefs.FormatListPreference
import pl.seltavan.config.prefs.FrameListPreference
import timber.log.Timber
import io.reactivex.rxjava3.disposables.CompositeDisposable
import pl.seltavan.config.prefs.AspectRatioListPreference
import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.FormatDesc
import pl.seltavan.jni.VideoDevice

class VideoPreferenceFragment : PreferenceFragmentCompat(), UsbDeviceListener {

    val usbApiHolder: Lazy<UsbServiceFragment> = lazy { UsbServiceFragment.obtain(this) }
    val prefsHelperHolder: Lazy<AppSettings> = lazy { AppSettings(this.context) }
    val disposables = CompositeDisposable()

    /**
     * MJPEG options apply only to MJPEG formats and only while the FirebaseRemoteConfig flag
     * MJPEG_OPTIONS is on.
     */
    fun isMjpegSupported(format: FormatFrameSelection): Boolean {
        return format.format.colorFormat == ColorFormat.MJPEG &&
                FirebaseRemoteConfig.getInstance().getBoolean("MJPEG_OPTIONS")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        usbApiHolder.value.whenBound { api -> api!!.let { serviceApi ->
            // The screen of the connected camera, its settings kept in its DeviceConfig row; with no
            // camera it closes.
            val videoDevice = serviceApi.videoDevices.value
            // Without a context or a video device there is nothing to show; popping is skipped
            // once state is saved, since the fragment manager would throw.
            if (context == null || videoDevice == null) {
                if (isAdded && !isStateSaved) parentFragmentManager.popBackStack()
                return@let
            }
            serviceApi.addDeviceListener(this)
            // Vendor and product ids select which stored config row the data store reads and
            // writes.
            val cameraPreferences = CameraPreferences(videoDevice.vendorId, videoDevice.productId)
            requireActivity().title = CameraUtils.describeUsbDevice(videoDevice.usbDevice, requireContext())
            // Set before the XML is inflated so the added preferences read and write through this
            // data store rather than shared preferences.
            preferenceManager.preferenceDataStore = cameraPreferences
            addPreferencesFromResource(R.xml.device_preferences)
            val formats: Array<FormatDesc> = videoDevice.formats ?: emptyArray()
            if (formats.isNotEmpty()) {
                findPreference<FormatListPreference>("pref_format")!!.setFormats(formats)
                val frameListPreference = findPreference<FrameListPreference>("pref_resolution")!!
                val fpsPreference = findPreference<FPSPreference>("pref_fps")
                // The frame sizes, frame rates and MJPEG options follow the selected mode, also
                // after each change of it.
                val showMode = { selectedVideoConfig: Int ->
                    val selection = FormatFrameSelection.select(formats, selectedVideoConfig)
                    frameListPreference.setFormats(formats)
                    fpsPreference?.setEntries(selection.frame.getIntervals().toTypedArray(), selection.frame.defaultFrameInterval)
                    findPreference<PreferenceCategory>("pref_mjpeg_options")?.isVisible = isMjpegSupported(selection)
                }
                // Reads the stored selection synchronously; -1 is used when the read fails.
                showMode(cameraPreferences.getInt("pref_format", -1))
                // Updates are emitted from putInt's io-thread chain, so they are moved to the main
                // thread before touching preferences.
                cameraPreferences.changeSubject.observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ showMode(it.selectedVideoConfig) }, { Timber.e(it) }).addTo(disposables)
            }
            val decoderType = findPreference<ListPreference>("pref_mjpeg_decoder_type")!!
            val decoderQuality = findPreference<Preference>("pref_mjpeg_decoder_quality")!!
            decoderType.onPreferenceChangeListener = PreferenceChangeHandler(decoderQuality, 2)
            // Quality is editable only for the software decoder, matching the decoder-type value
            // read at startup.
            decoderQuality.isEnabled = "SW" == decoderType.value
            // The device capabilities entry shows only when debug frames are enabled in
            // AppSettings.
            findPreference<Preference>("pref_device_caps")?.isVisible = prefsHelperHolder.value.isDebugFramesEnabled()
        } }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops mode refreshes for a destroyed fragment; the listener is removed through
        // whenBound, once the service is bound.
        disposables.dispose()
        usbApiHolder.value.whenBound { api -> api!!.removeDeviceListener(this) }
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Aspect-ratio preferences use their own dialog, given the preference key in its arguments
        // and this fragment as target; all other preferences use the default dialog.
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

    /**
     * A detached camera closes the screen, unless state is already saved.
     */
    override fun onDetachedUsbDevice(api: UsbServiceApi, device: UsbDevice?, requested: Boolean) {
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
