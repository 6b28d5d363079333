package app.listeners

import android.hardware.usb.UsbDevice
import android.os.Bundle

import androidx.leanback.preference.LeanbackPreferenceFragmentCompat

import app.binding.ApiAction
import app.binding.ApiResultHandler
import app.camera.settings.FormatFrameSelection
import app.usb.UsbServiceApi
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceFragment

import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.VideoDevice

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import io.reactivex.rxjava3.disposables.CompositeDisposable

class UsbCameraPreferenceFragment : LeanbackPreferenceFragmentCompat(), UsbDeviceListener
{
  val disposables = CompositeDisposable()
  // Obtained on first use, not at construction.
  private val usbService    = lazy { UsbServiceFragment.obtain(this) }

  // Returns true only when the format is MJPEG and the remote MJPEG_OPTIONS flag is enabled.
  fun isMjpeg(selection: FormatFrameSelection): Boolean
    = selection.format.colorFormat == ColorFormat.MJPEG.code
      && FirebaseRemoteConfig.getInstance().getBoolean("MJPEG_OPTIONS")

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
  {
    // This screen is created empty and no XML resource backs it.
    preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())

    usbService.value.whenBound(ApiResultHandler(this, rootKey, 1))
  }

  override fun onAttachedUsbDevice(api: UsbServiceApi, device: UsbDevice)
  {

  }

  override fun onDetachedUsbDevice(api: UsbServiceApi, device: UsbDevice?, closed: Boolean)
  {
    // Fragment manager operations are not allowed after state is saved or while detached, so
    // nothing happens then.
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

    // Subscriptions are disposed before the service release callback is queued.
    with(disposables) {
      dispose()
    }

    usbService.value.whenBound(ApiAction(this, 4))
  }

}
