/*
 * Maps a chosen DeviceConfig to the Completable that puts it into effect on the USB video stream.
 * It records the config's aspect ratio for crash reports. It then either keeps the stream the
 * reader already holds or builds and binds a new one from the config's frame descriptor and frame
 * interval. In both cases VRMain.setupVideoStream receives the stream that ends up in use, so the
 * scene is configured for that config.
 */
package app.feedback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.usb.UsbServiceApi;
import app.util.device.CameraUtils;
import app.camera.settings.DeviceConfig;
import app.camera.settings.FormatFrameSelection;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import pl.seltavan.jni.FrameDesc;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.jni.VideoStream;
import pl.seltavan.vr.VRMain;
import timber.log.Timber;

public final class StreamSelector implements Function<DeviceConfig, Completable> {
    public final UsbServiceApi api;
    public final VRMain main;
    public final VideoDevice videoDevice;

    public StreamSelector(VideoDevice videoDevice, UsbServiceApi usbServiceApi, VRMain vrMain) {
        this.videoDevice = videoDevice;
        this.api = usbServiceApi;
        this.main = vrMain;
    }

    @Override
    public final Completable apply(DeviceConfig obj) {
        Completable empty;
        VideoDevice videoDevice = this.videoDevice;
        UsbServiceApi usbServiceApi = this.api;
        VRMain vrMain = this.main;
        DeviceConfig deviceConfig = (DeviceConfig) obj;
        Intrinsics.checkNotNullParameter(videoDevice, "$videoDevice");
        Intrinsics.checkNotNullParameter(usbServiceApi, "$api");
        Intrinsics.checkNotNullParameter(vrMain, "this$0");
        FormatFrameSelection streamConfig = deviceConfig.toStreamConfig(videoDevice);
        VideoStream videoStream = usbServiceApi.getVideoStreamReader().getStream();
        FirebaseCrashlytics.getInstance().setCustomKey("aspect_ratio", CameraUtils.formatAspectRatio(deviceConfig.aspectRatio));
        // A config that matches the current stream reuses it without reopening, and Completable.complete() is
        // returned.
        if (deviceConfig.matches(videoStream)) {
            // If the config matches but the reader has no stream, setup is skipped and the result
            // still completes.
            if (videoStream != null) {
                vrMain.setupVideoStream(usbServiceApi, videoStream, deviceConfig);
            }
            empty = Completable.complete();
        } else {
            FrameDesc frameDesc = streamConfig.frame;
            VideoStream selectedStream = new VideoStream(videoDevice, frameDesc, deviceConfig.frameInterval);
            // The config's MJPEG options are stored in the stream's index field.
            selectedStream.index = deviceConfig.mjpegOptions;
            Timber.i("Selected stream: " + selectedStream + ", previous: " + videoStream);
            // The returned Completable is whatever bindStream gives, rather than an immediate
            // completion.
            empty = usbServiceApi.getVideoStreamReader().bindStream(selectedStream);
            // setupVideoStream is called here, at apply time, with the new stream, not after the
            // returned Completable completes.
            vrMain.setupVideoStream(usbServiceApi, selectedStream, deviceConfig);
        }
        return empty;
    }
}
