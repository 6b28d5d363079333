/*
 * Room database exposing the camera configuration repository, plus a static instance that
 * getInstance returns and that stays null until something assigns it.
 */
package pl.seltavan.config;

import app.camera.settings.CameraRepository;
import androidx.room.RoomDatabase;

public abstract class ConfigDatabase extends RoomDatabase {

	public abstract CameraRepository configs();

	public static ConfigDatabase instance;

	public static ConfigDatabase getInstance() {
		return instance;
	}
}
