package pl.seltavan.config;

import app.camera.settings.CameraRepository;
import app.dispatch.u_2;

public abstract class ConfigDatabase extends u_2 {

	public abstract CameraRepository getConfigDao();

	/**
	 * Shared slot for the database; this class never assigns it.
	 */
	public static ConfigDatabase instance;
}
