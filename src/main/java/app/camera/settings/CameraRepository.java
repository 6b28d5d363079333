package app.camera.settings;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;

/**
 * Covers the stored aspect ratios and the DeviceConfig state. setState is what
 * CameraObserver feeds each emitted config into.
 */
public interface CameraRepository {
    Single<List<AspectRatioEntity>> listAspectRatios();
    Flowable<DeviceConfig> observeRange(int vendorId, int productId);
    Single<DeviceConfig> observeFrames(int vendorId, int productId);
    Observer<Object> observeState();
    Single<Boolean> hasAspectRatio(AspectRatio ratio);
    Completable insertAspectRatio(AspectRatioEntity ratio);
    Completable deleteAspectRatio(AspectRatioEntity ratio);

    void setState(DeviceConfig deviceConfig);
}
