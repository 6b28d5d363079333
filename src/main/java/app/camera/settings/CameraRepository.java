package app.camera.settings;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;

/**
 * Covers device listing, session start and stop, and DeviceConfig state. setState is what
 * CameraObserver feeds each emitted config into.
 */
public interface CameraRepository {
    Single<List<AspectRatioEntity>> listDevices();
    Flowable<DeviceConfig> observeRange(int vendorId, int productId);
    Single<DeviceConfig> observeFrames(int vendorId, int productId);
    Observer<Object> observeState();
    Single<Boolean> isEditable(AspectRatio ratio);
    Completable checkPermission(AspectRatioEntity ratio);
    Completable stopSession(AspectRatioEntity ratio);

    void setState(DeviceConfig deviceConfig);
}
