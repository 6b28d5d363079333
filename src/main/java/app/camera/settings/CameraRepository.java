package app.camera.settings;

import java.util.List;

import reactive.EventStream;
import reactive.ResultTask;
import reactive.Task;
import reactive.ValueSource;

/**
 * Covers device listing, session start and stop, and DeviceConfig state. setState is what
 * CameraObserver feeds each emitted config into.
 */
public interface CameraRepository {
    ResultTask<List<AspectRatioEntity>> listDevices();
    EventStream<DeviceConfig> observeRange(int formatIndex, int frameIndex);
    ResultTask<DeviceConfig> observeFrames(int configItemsIndex, int format);
    ValueSource<DeviceConfig> observeState();
    ResultTask<Boolean> checkPermission(AspectRatio ratio);
    Task startSession(AspectRatioEntity ratio);
    Task stopSession(AspectRatioEntity ratio);

    void setState(DeviceConfig deviceConfig);
}
