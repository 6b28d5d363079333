package app.feedback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.usb.UsbServiceApi;
import app.util.device.CameraUtils;
import app.camera.settings.DeviceConfig;
import app.camera.settings.FormatFrameSelection;
import ga.u_2;
import pl.seltavan.jni.FrameDesc;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.jni.VideoStream;
import pl.seltavan.vr.VRMain;
import w7.f_2;

public final class StreamSelector implements f_2 {
    public final UsbServiceApi api;
    public final VRMain main;
    public final VideoDevice videoDevice;

    public StreamSelector(VideoDevice videoDevice, UsbServiceApi usbServiceApi, VRMain vrMain) {
        this.videoDevice = videoDevice;
        this.api = usbServiceApi;
        this.main = vrMain;
    }

    @Override // w7.f_2
    public final Object a(Object obj) {
        u7.a_2 empty;
        VideoDevice videoDevice = this.videoDevice;
        UsbServiceApi usbServiceApi = this.api;
        VRMain vrMain = this.main;
        DeviceConfig deviceConfig = (DeviceConfig) obj;
        u_2.k(videoDevice, "$videoDevice");
        u_2.k(usbServiceApi, "$api");
        u_2.k(vrMain, "this$0");
        FormatFrameSelection streamConfig = deviceConfig.toStreamConfig(videoDevice);
        VideoStream videoStream = usbServiceApi.getVideoStreamReader().j;
        // The aspect ratio is tagged before any stream is opened, so later crash reports carry it.
        FirebaseCrashlytics.getInstance().setCustomKey("aspect_ratio", CameraUtils.formatAspectRatio(deviceConfig.aspectRatio));
        // A config that matches the current stream reuses it without reopening, and u7.a_2.b() is
        // returned.
        if (deviceConfig.matches(videoStream)) {
            // A null stream that still matches skips setup entirely.
            if (videoStream != null) {
                vrMain.setupVideoStream(usbServiceApi, videoStream, deviceConfig);
            }
            empty = u7.a_2.b();
        } else {
            FrameDesc frameDesc = streamConfig.frame;
            VideoStream selectedStream = new VideoStream(videoDevice, frameDesc, deviceConfig.codecId);
            // The config's frameRate is stored in the stream's index field.
            selectedStream.index = deviceConfig.frameRate;
            hb.a_2.a.f("Selected stream: " + selectedStream + ", previous: " + videoStream);
            // The new stream is opened before setupVideoStream runs, and the result of open is
            // returned.
            empty = usbServiceApi.getVideoStreamReader().open(selectedStream);
            vrMain.setupVideoStream(usbServiceApi, selectedStream, deviceConfig);
        }
        return empty;
    }
}
