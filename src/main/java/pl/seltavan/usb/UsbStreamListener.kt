package pl.seltavan.usb

import pl.seltavan.jni.VideoStream
import app.videostream.VideoStreamReader

/**
 * A [VideoStreamReader.StreamListener] that hands a stopped stream to
 * [UsbService.LocalBinder.startRecordingStream] and then unregisters itself
 * from the service's [VideoStreamReader].
 *
 * @param[callback] The service binder that records the stream.
 */
internal class UsbStreamListener(
    val callback: UsbService.LocalBinder,
    val usbService: UsbService
) : VideoStreamReader.StreamListener {
    /**
     * Only stopped streams are handed on for recording.
     */
    override fun onStreamStarted(stream: VideoStream) {
        // Do nothing
    }

    override fun onStreamStopped(stream: VideoStream) {
        callback.startRecordingStream(stream)
        // Unregisters after the first stop, so each registration hands over one stream.
        usbService.videoStreamReader.streamListeners.remove(this)
    }
}
