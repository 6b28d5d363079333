/*
 * Connects a USB device for the service, returning at once if a connection already exists. It
 * opens the video connection, logs analytics and a device dump, loads processing controls fetched
 * on the USB handler and sets a button handler when the trigger button is present. It then
 * notifies device listeners on the main thread and starts audio. Any exception is reported to the
 * binder on the main thread.
 */
package app.usb

import android.hardware.usb.UsbDevice
import app.analytics.AnalyticsLogger
import app.analytics.recordDeviceDump
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.seltavan.jni.AudioDevice
import pl.seltavan.usb.UsbService
import tuning.TunableFactory

internal suspend fun UsbService.connectDeviceCoroutine(device: UsbDevice) {
  if (connection.isConnected()) {
    return
  }

  try {
    val videoDevice = connection.connect(device)
    AnalyticsLogger.logVideoDeviceConnected(videoDevice)
    recordDeviceDump(this, videoDevice, connection.audioDevice as AudioDevice?)

    val tunableFactory = TunableFactory(videoDevice)
    val tunables = withContext(UsbHandlers.usbHandler) { tunableFactory.fetchProcessingControls() }
    tunables.forEach { it.load() }

    if (videoDevice.inputHeader?.hasTriggerButton() == true) {
      videoDevice.setButtonListener(UVCButtonHandler())
    }

    withContext(Dispatchers.Main) {
      streamListener.autoStart = preferences.isAutoRecordEnabled
      binder.deviceListeners.forEach {
        it.onVideoDeviceConnected(binder, videoDevice)
      }
    }

    audioController.start()
  } catch (e: Exception) {
    withContext(Dispatchers.Main) {
      binder.notifyDeviceError(e, device)
    }
  }
}
