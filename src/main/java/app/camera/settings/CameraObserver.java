package app.camera.settings;

import logging.Logger;
import observers.BaseObserver;

/**
 * Pushes each emitted DeviceConfig into the repository's state. Errors are only logged, never
 * rethrown, so a failure does not change the state.
 */
public final class CameraObserver extends BaseObserver {
    public final CameraRepository presenter;

    public CameraObserver(CameraRepository repository) {
        this.presenter = repository;
    }

    @Override
    public void onError(Throwable e) {
        Logger.instance.error(e);
    }

    @Override
    public void onNext(Object o) {
        final var deviceConfig = (DeviceConfig) o;
        this.presenter.setState(deviceConfig);
    }
}
