/*
 * Reacts to a chosen DeviceConfig by refreshing the format-related preferences of
 * RootLeanbackSettings and, when needed, switching the service to a new stream. The constructor
 * captures the formats, preferences, service, device and context. d picks a VideoMode from the
 * config's format code and updates the frame list, FPS entries and MJPEG option group. It then
 * updates the reader's aspect ratio and binds a new VideoStream only when the requested interval
 * is supported and the old stream does not match.
 */
package app.tv.settings;

import android.content.Context;

import androidx.preference.PreferenceCategory;

import app.camera.settings.DeviceConfig;
import app.camera.settings.VideoMode;
import app.logging.AppLog;
import app.ui.overlay.DeviceCallback;
import app.videostream.ServiceApi;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import pl.seltavan.config.prefs.FPSPreference;
import pl.seltavan.config.prefs.FrameListPreference;
import pl.seltavan.jni.ColorFormat;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.jni.VideoStream;

public final class FormatSelectAction implements h7.d_2 {

    @Override
    public final void d(Object val) {
        final DeviceConfig config = (DeviceConfig) val;
        final FormatDesc[] formats = FormatSelectAction.this.formats;
        final FrameListPreference frameListPreference = FormatSelectAction.this.frameListPreference;
        final FPSPreference fpsPreference = FormatSelectAction.this.fpsPreference;
        final RootLeanbackSettings rootLeanbackSettings = FormatSelectAction.this.fragment;
        final ServiceApi serviceApi = FormatSelectAction.this.serviceApi;
        final VideoDevice videoDevice = FormatSelectAction.this.videoDevice;
        final Context context = FormatSelectAction.this.context;
        int i = RootLeanbackSettings.NONE;
        Intrinsics.checkNotNullParameter(frameListPreference, "$frameListPreference");
        Intrinsics.checkNotNullParameter(rootLeanbackSettings, "this$0");
        Intrinsics.checkNotNullParameter(serviceApi, "$serviceApi");
        // The mode picked here drives the FPS entries, the MJPEG check and the interval check
        // below.
        VideoMode mode = VideoMode.pick(formats, config.formatCode);

        frameListPreference.setFormats(formats);

        // The FPS preference may be absent, in which case only the frame list is refreshed.
        if (fpsPreference != null) {
            int[] intervals = mode.frame.getIntervals$nExtCamera_1_56_daydreamRelease();
            fpsPreference.setEntries(f8.b_2.I(intervals), mode.frame.getDefaultFrameInterval$nExtCamera_1_56_daydreamRelease());
        }

        PreferenceCategory picsCategory = rootLeanbackSettings.findPreference("pref_mjpeg_options");
        // The MJPEG options category may be missing; when present it gets true only if debug
        // frames are on and the mode's color format is MJPEG, so debug on with a non-MJPEG format
        // gives false.
        if (picsCategory != null) {
            Boolean debugFrames = rootLeanbackSettings.prefs.getValue().isDebugFrames();
            Boolean isMJPeg = Intrinsics.areEqual(mode.format.getColorFormat(), ColorFormat.MJPEG.INSTANCE);
            picsCategory.V(debugFrames && isMJPeg);
        }

        // Captured before any new stream is bound, so the comparison below is against the stream
        // that was current when this config arrived.
        VideoStream oldStream = serviceApi.getStreamReader().currentStream;
        serviceApi.getStreamReader().updateAspectRatio(config.filter);

        int[] supportedIntervals = mode.frame.getIntervals$nExtCamera_1_56_daydreamRelease();
        // config.streamIndex is looked up among the mode's supported intervals: with intervals
        // {10, 20, 40}, a value of 20 gives index 1, while 30 leaves -1 and no stream is bound.
        int interval = config.streamIndex;
        // position of the requested interval among the supported ones, -1 when unsupported
        int index = -1;
        for (int k = 0; k < supportedIntervals.length; k++) {
            if (interval == supportedIntervals[k]) {
                index = k;
                break;
            }
        }
        boolean valid = index >= 0;
        // A new stream is built only when the interval is supported and matchesStream returns
        // false for the old stream, so a config matching the current stream causes no rebind.
        if (valid && !config.matchesStream(oldStream)) {
            Objects.requireNonNull(videoDevice);
            VideoStream newStream = new VideoStream(videoDevice, mode.frame, config.streamIndex);
            newStream.lastInterval = config.mode;

            String message = "Selected stream: " + newStream + ", previous: " + oldStream;
            Object[] args = new Object[0];
            AppLog.logger.debug(message, args);

            // The handle returned by the bind chain is added to the fragment's disposables
            // collection; DeviceCallback receives the device, context and fragment.
            g7.c_2 disposable = serviceApi.getStreamReader().bindStream(newStream).b(EmptyTask.INSTANCE, new DeviceCallback(videoDevice, context, rootLeanbackSettings));
            g7.b_2 disposables = rootLeanbackSettings.disposables;
            Intrinsics.checkParameterIsNotNull(disposable, "$this$addTo");
            Intrinsics.checkParameterIsNotNull(disposables, "compositeDisposable");
            disposables.b(disposable);
        }
    }

    public FormatSelectAction(FormatDesc[] formats, FrameListPreference frameListPreference, FPSPreference fpsPreference, RootLeanbackSettings rootLeanbackSettings, ServiceApi serviceApi, VideoDevice videoDevice, Context context) {
        this.formats = formats;
        this.frameListPreference = frameListPreference;
        this.fpsPreference = fpsPreference;
        this.fragment = rootLeanbackSettings;
        this.serviceApi = serviceApi;
        this.videoDevice = videoDevice;
        this.context = context;
    }
    public final FormatDesc[] formats;
    public final FrameListPreference frameListPreference;
    public final FPSPreference fpsPreference;
    public final RootLeanbackSettings fragment;
    public final ServiceApi serviceApi;
    public final VideoDevice videoDevice;
    public final Context context;
}
