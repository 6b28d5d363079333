/*
 * Per-camera settings screen. It starts empty, and once the USB service binds with an open camera
 * it stores settings in a CameraPreferences data store keyed by the camera's vendor and product
 * ids. It then inflates the device preferences and wires the format, frame size, frame rate and
 * MJPEG decoder choices. The screen pops itself when no camera is open or a device detaches. The
 * device listener and subscriptions end in onDestroy.
 */
package app.listeners

import android.hardware.usb.UsbDevice
import android.os.Bundle

import androidx.leanback.preference.LeanbackPreferenceFragmentCompat

import androidx.preference.ListPreference
import androidx.preference.Preference
import app.camera.settings.CameraPreferences
import app.camera.settings.FormatFrameSelection
import app.util.device.CameraUtils
import app.usb.UsbServiceApi
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceFragment

import pl.seltavan.R
import pl.seltavan.config.prefs.FPSPreference
import pl.seltavan.config.prefs.FormatListPreference
import pl.seltavan.config.prefs.FrameListPreference
import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.VideoDevice

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import timber.log.Timber

class UsbCameraPreferenceFragment : LeanbackPreferenceFragmentCompat(), UsbDeviceListener
{
  val disposables = CompositeDisposable()
  private val usbService    = lazy { UsbServiceFragment.obtain(this) }

  // Both conditions must hold, so with the remote flag off the MJPEG options stay hidden even for
  // MJPEG formats.
  fun isMjpeg(selection: FormatFrameSelection): Boolean
    = selection.format.colorFormat == ColorFormat.MJPEG
      && FirebaseRemoteConfig.getInstance().getBoolean("MJPEG_OPTIONS")

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
  {
    // An empty screen is set now because the real preferences arrive only after the service binds.
    preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())

    usbService.value.whenBound { api ->
      val context = context
      // Without an open camera there is nothing to configure, so the screen closes.
      if(context == null || !api.videoDevices.isPresent)
      {
        // Popping is skipped once state is saved, since a back stack change after that throws
        // IllegalStateException.
        if(isAdded && !isStateSaved) parentFragmentManager.popBackStack()
        return@whenBound
      }
      val device = api.videoDevices.get()
      // Registered before the screen is built, so a detach pops it; onDestroy removes the
      // listener.
      api.addDeviceListener(this)
      // Set before the resource is inflated, so the camera's settings are kept in its DeviceConfig row.
      val cameraPreferences = CameraPreferences(device.vendorId, device.productId)
      preferenceManager.preferenceDataStore = cameraPreferences
      setPreferencesFromResource(R.xml.tv_device_preferences, rootKey)
      preferenceScreen.title = CameraUtils.describeUsbDevice(device.usbDevice, context)
      // formats is force-unwrapped, so a camera whose formats are null throws here.
      val formats = device.formats!!
      // A camera that reports no formats gets the screen without its format choices wired.
      if(formats.isNotEmpty())
      {
        val formatList = findPreference<FormatListPreference>("pref_format")!!
        formatList.setFormats(formats)
        val frameList = findPreference<FrameListPreference>("pref_resolution")!!
        frameList.setFormats(formats)
        // Visibility of the MJPEG options changes only when a format is selected; otherwise it
        // keeps the XML value.
        formatList.getSelectedFormat()?.let { selection ->
          findPreference<Preference>("pref_mjpeg_options")?.isVisible = isMjpeg(selection)
        }
        val decoderType    = findPreference<ListPreference>("pref_mjpeg_decoder_type")!!
        val decoderQuality = findPreference<Preference>("pref_mjpeg_decoder_quality")!!
        // The quality applies to the software decoder only.
        decoderType.onPreferenceChangeListener = PrefChangeListener(decoderQuality, 0)
        // The initial state follows the stored decoder type. Example: "SW" enables the quality,
        // and any other value disables it.
        decoderQuality.isEnabled = decoderType.value == "SW"
        // The frame sizes and rates follow the selected mode, also after each change of it.
        val showMode = { selectedVideoConfig: Int ->
          val frame = FormatFrameSelection.select(formats, selectedVideoConfig).frame
          frameList.setFormats(formats)
          findPreference<FPSPreference>("pref_fps")?.setEntries(frame.getIntervals().toTypedArray(), frame.defaultFrameInterval)
        }
        // Shows the stored mode first, passing -1 when no "pref_format" is stored.
        showMode(cameraPreferences.getInt("pref_format", -1))
        // Updates are handled on the main thread and errors are logged. The subscription ends when
        // disposables is disposed in onDestroy.
        cameraPreferences.changeSubject.observeOn(AndroidSchedulers.mainThread())
          .subscribe({ showMode(it.selectedVideoConfig) }, { Timber.e(it) }).addTo(disposables)
      }
    }
  }

  override fun onAttachedUsbDevice(api: UsbServiceApi, device: UsbDevice)
  {

  }

  override fun onDetachedUsbDevice(api: UsbServiceApi, device: UsbDevice?, closed: Boolean)
  {
    // Any detach pops the screen, whichever device it was.
    if(this.isAdded && !this.isStateSaved)
      parentFragmentManager.popBackStack()
  }

  override fun onVideoDeviceConnected(api: UsbServiceApi, device: VideoDevice)
  {

  }

  override fun onUsbDeviceError(api: UsbServiceApi, error: UsbDeviceError)
  {

  }

  override fun onDestroy()
  {
    super.onDestroy()

    with(disposables) {
      dispose()
    }

    // Removal waits for the bind, as the add did.
    usbService.value.whenBound { api -> api.removeDeviceListener(this) }
  }

}
