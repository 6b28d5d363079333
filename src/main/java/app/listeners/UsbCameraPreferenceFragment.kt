package app.listeners

import android.hardware.usb.UsbDevice
import android.os.Bundle

import app.usb.ServiceCallback
import callbacks.ServiceReleaseCallback

import device.UsbApi
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceFragment

import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.VideoDevice

import remote.RemoteSettings

import settings.VideoFormatOption

import subscriptions.SubscriptionManager

class UsbCameraPreferenceFragment : z0.e_2(), UsbDeviceListener
{
  private val subscriptions = SubscriptionManager()
  // Obtained on first use, not at construction.
  private val usbService    = lazy { UsbServiceFragment.obtain(this) }

  // Returns true only when the format is MJPEG and the remote MJPEG_OPTIONS flag is enabled.
  fun VideoFormatOption.hasMjpegOptions(): Boolean
    = format.colorFormat == ColorFormat.MJPEG.code
      && RemoteSettings.instance().isEnabled("MJPEG_OPTIONS")

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)
  {
    // This screen is created empty and no XML resource backs it.
    preferenceScreen = preferenceManager.createPreferenceScreen(requireContext())

    usbService.value.withService(ServiceCallback(this, rootKey, 1))
  }

  override fun onAttachedUsbDevice(api: UsbApi?, device: UsbDevice)
  {

  }

  override fun onDetachedUsbDevice(api: UsbApi, device: UsbDevice?, closed: Boolean)
  {
    // Fragment manager operations are not allowed after state is saved or while detached, so
    // nothing happens then.
    if(this.isAdded && !this.isStateSaved)
      parentFragmentManager.W()
  }

  override fun onVideoDeviceConnected(api: UsbApi, device: VideoDevice)
  {

  }

  override fun onUsbDeviceError(api: UsbApi, error: UsbDeviceError?)
  {

  }

  override fun onDestroy()
  {
    super.onDestroy()

    // Subscriptions are disposed before the service release callback is queued.
    with(subscriptions) {
      dispose()
    }

    usbService.value.withService(ServiceReleaseCallback(this, 4))
  }

}
