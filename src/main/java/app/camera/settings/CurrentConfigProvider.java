/*
 * Supplies a starting config for a camera after reading its config has failed, and passes native
 * control-change events to registered listeners. invoke ignores the error's content and builds a
 * config from the device's first format. onStatusEvent sends one event to every listener
 * registered for that control.
 */
package app.camera.settings;

import java.util.Collections;
import java.util.Objects;

import app.callables.Callables;
import app.checks.Checks;
import app.hooks.Hooks;
import app.stream.Transform;
import app.taskimpl.ValueTask;
import pl.seltavan.config.NoDeviceConfigException;
import pl.seltavan.jni.ControlListener;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.FrameDesc;
import pl.seltavan.jni.StatusListener;
import pl.seltavan.jni.VideoDevice;

public final class CurrentConfigProvider implements Transform, StatusListener {
    public final VideoDevice device;

    public CurrentConfigProvider(VideoDevice videoDevice, int kind) {
        this.device = videoDevice;
    }

    // Falls back to the first available format with its default frame
    @Override // app.stream.Transform
    public Object invoke(Object obj) {
        VideoDevice videoDevice = this.device;
        Throwable error = (Throwable) obj;
        Checks.checkParameter(videoDevice, "$this_getCurrentConfig");
        Checks.checkParameter(error, "it");
        DeviceConfig deviceConfig = null;
        // With no formats, deviceConfig stays null and the no-config branch below runs.
        if (!(videoDevice.getAvailableFormats().length == 0)) {
            FormatDesc format = videoDevice.getAvailableFormats()[0];
            FrameDesc frame = VideoMode.defaultFrameOf(format);
            DeviceConfig deviceConfig2 = new DeviceConfig(videoDevice.getVendorId(), videoDevice.getProductId());
            // The format index goes above the low eight bits and the frame index into them. For
            // format 2 and frame 3, (2 << 8) | 3 = 515.
            deviceConfig2.selectedVideoConfig = (format.getFormatIndex() << 8) | frame.getFrameIndex();
            deviceConfig2.frameInterval = frame.getDefaultFrameInterval$nExtCamera_1_56_daydreamRelease();
            deviceConfig = deviceConfig2;
        }
        if (deviceConfig == null) {
            // In this case the task carries a NoDeviceConfigException instead of a config, and
            // DeviceSummaryConsumer checks for exactly that type.
            return Hooks.wrap(new ValueTask<>(new Callables.Constant<>(new NoDeviceConfigException())));
        }
        return Hooks.wrap(new ValueTask<>(deviceConfig));
    }

    @Override // pl.seltavan.jni.StatusListener
    public void onStatusEvent(int eventType, int control, int change, byte[] data) {
        VideoDevice videoDevice = this.device;
        Objects.requireNonNull(videoDevice);
        // Only event type 18 is handled. A control with no listeners gets the empty list, so
        // nothing runs.
        if (eventType == 18) {
            for (ControlListener controlListener : videoDevice.observers.get(control, Collections.emptyList())) {
                // change is used as a ControlChange ordinal, so it must be below the number of
                // values, or the array access throws.
                controlListener.onControlChange(ControlListener.ControlChange.values()[change], data);
            }
        }
    }
}
