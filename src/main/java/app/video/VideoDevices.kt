package app.video

import app.camera.settings.DeviceConfig
import app.uvc.loadConfig
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import pl.seltavan.jni.VideoStream

/**
 * The camera's row again on every change to it.
 */
fun VideoDevice.events(): Observable<DeviceConfig> =
    ConfigDatabase.getInstance().configs().observeRange(vendorId, productId).toObservable()

object VideoDevices {
    /**
     * The stream the camera's DeviceConfig selects: its format and frame, its frame interval (the
     * frame's default when none is stored) and its MJPEG flags in the stream's index.
     */
    fun prepare(videoDevice: VideoDevice): Single<VideoStream> =
        videoDevice.loadConfig().subscribeOn(Schedulers.io()).map { config ->
            val selection = config.toStreamConfig(videoDevice)
            val interval = if (config.frameInterval != 0) config.frameInterval else selection.frame.defaultFrameInterval
            VideoStream(videoDevice, selection.frame, interval).apply { index = config.mjpegOptions }
        }
}
