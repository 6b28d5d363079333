/*
 * Declares what the USB service offers its clients. This covers the attached devices and the
 * current video and audio devices, along with connection and recording state. Clients can register
 * listeners for captures, camera stats and device events, and load thumbnails as an RxJava Single.
 * It also offers commands to request permission, record, stop, reset and disconnect.
 */
package app.usb

import android.graphics.Bitmap
import android.hardware.usb.UsbDevice
import android.net.Uri
import app.timing.Optional as DeviceHolder
import io.reactivex.rxjava3.core.Single
import pl.seltavan.jni.AudioDevice
import pl.seltavan.jni.VideoDevice

interface UsbServiceApi {
  val devices: List<UsbDevice>
  val videoDevices: DeviceHolder<VideoDevice>
  val audioDevices: DeviceHolder<AudioDevice>
  val audioController: AudioRouter
  val isConnected: Boolean
  val videoStreamReader: VideoStreamReader

  fun addListener(listener: CaptureListener)
  fun removeListener(listener: CaptureListener)

  fun getThumbnail(uri: Uri?): Single<Pair<Uri, Bitmap>>

  fun setAudioListener(listener: CameraStatsListener)
  fun removeAudioListener(listener: CameraStatsListener)

  fun addDeviceListener(listener: UsbDeviceListener)
  fun removeDeviceListener(listener: UsbDeviceListener)

  fun requestPermission(device: UsbDevice)
  fun isSupported(device: UsbDevice): Boolean
  fun startRecording()
  val timestamp: Long
  val isRunning: Boolean
  fun stop()
  fun resetDevice()

  fun disconnect()
}
