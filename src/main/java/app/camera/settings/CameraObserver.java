/*
 * Feeds each emitted item into CameraRepository.setState after casting it to DeviceConfig; errors
 * are only logged and completion is ignored.
 */
package app.camera.settings;

import io.reactivex.rxjava3.observers.DisposableObserver;
import timber.log.Timber;

public final class CameraObserver extends DisposableObserver<Object> {
    public final CameraRepository presenter;

    public CameraObserver(CameraRepository repository) {
        this.presenter = repository;
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e);
    }

    @Override
    public void onNext(Object o) {
        // An item that is not a DeviceConfig throws ClassCastException here.
        final var deviceConfig = (DeviceConfig) o;
        this.presenter.setState(deviceConfig);
    }

    @Override
    public void onComplete() {
    }
}
