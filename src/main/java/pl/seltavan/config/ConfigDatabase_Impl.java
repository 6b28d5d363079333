package pl.seltavan.config;

import android.content.Context;

import app.camera.settings.CameraRepository;
import app.camera.settings.ConfigDaoImpl;
import app.dispatch.g_2;
import app.dispatch.l_2;
import app.dispatch.v_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConfigDatabase_Impl extends ConfigDatabase {

	public volatile ConfigDaoImpl configDao;

	@Override
	public final l_2 d() {
		return new l_2(this, new HashMap(0), new HashMap(0), "DeviceConfig", "AspectRatioEntity");
	}

	@Override
	public final j1.c_2 e(g_2 configuration) {
		// Tables are created with IF NOT EXISTS, so running this against an existing file leaves
		// existing tables intact.
		v_2 openHelper = new v_2(configuration, new v_2.a_2() {
			@Override
			public final void a(j1.b_2 database) {
				((k1.a_2) database).l("CREATE TABLE IF NOT EXISTS `DeviceConfig` (`vendorId` INTEGER NOT NULL, `productId` INTEGER NOT NULL, `selectedVideoConfig` INTEGER NOT NULL, `frameInterval` INTEGER NOT NULL, `aspectRatio` TEXT NOT NULL, `flipImage` INTEGER NOT NULL, `mjpegOptions` INTEGER NOT NULL, `brightness` INTEGER NOT NULL, `contrast` INTEGER NOT NULL, `saturation` INTEGER NOT NULL, `sharpness` INTEGER NOT NULL, `gain` INTEGER NOT NULL, `hue` INTEGER NOT NULL, `activeLUT` TEXT, PRIMARY KEY(`vendorId`, `productId`))");
				((k1.a_2) database).l("CREATE TABLE IF NOT EXISTS `AspectRatioEntity` (`aspectRatio` TEXT NOT NULL, `editable` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
				((k1.a_2) database).l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				((k1.a_2) database).l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '77d2d547f72dd62e026640c017911071')");
			}

			@Override
			public final v_2.b_2 b(j1.b_2 database) {
				// Capacity 14 is DeviceConfig's column count. The fourth argument is a column's
				// place in the primary key: vendorId 1, productId 2, all others 0.
				HashMap hashMap = new HashMap(14);
				hashMap.put("vendorId", new i1.d.a_2("vendorId", "INTEGER", true, 1, null, 1));
				hashMap.put("productId", new i1.d.a_2("productId", "INTEGER", true, 2, null, 1));
				hashMap.put("selectedVideoConfig", new i1.d.a_2("selectedVideoConfig", "INTEGER", true, 0, null, 1));
				hashMap.put("frameInterval", new i1.d.a_2("frameInterval", "INTEGER", true, 0, null, 1));
				hashMap.put("aspectRatio", new i1.d.a_2("aspectRatio", "TEXT", true, 0, null, 1));
				hashMap.put("flipImage", new i1.d.a_2("flipImage", "INTEGER", true, 0, null, 1));
				hashMap.put("mjpegOptions", new i1.d.a_2("mjpegOptions", "INTEGER", true, 0, null, 1));
				hashMap.put("brightness", new i1.d.a_2("brightness", "INTEGER", true, 0, null, 1));
				hashMap.put("contrast", new i1.d.a_2("contrast", "INTEGER", true, 0, null, 1));
				hashMap.put("saturation", new i1.d.a_2("saturation", "INTEGER", true, 0, null, 1));
				hashMap.put("sharpness", new i1.d.a_2("sharpness", "INTEGER", true, 0, null, 1));
				hashMap.put("gain", new i1.d.a_2("gain", "INTEGER", true, 0, null, 1));
				hashMap.put("hue", new i1.d.a_2("hue", "INTEGER", true, 0, null, 1));
				// activeLUT is the only nullable DeviceConfig column, matching its TEXT
				// declaration without NOT NULL.
				hashMap.put("activeLUT", new i1.d.a_2("activeLUT", "TEXT", false, 0, null, 1));
				i1.d expectedInfo = new i1.d("DeviceConfig", hashMap, new HashSet(0), new HashSet(0));
				i1.d foundInfo = i1.d.a(database, "DeviceConfig");
				// Any difference from the CREATE statements above, such as a column added on one
				// side only, yields a failed result carrying both expected and found descriptions.
				if (!expectedInfo.equals(foundInfo)) {
					return new v_2.b_2(false, "DeviceConfig(pl.seltavan.config.DeviceConfig).\n Expected:\n" + expectedInfo + "\n Found:\n" + foundInfo);
				}
				HashMap hashMap2 = new HashMap(3);
				hashMap2.put("aspectRatio", new i1.d.a_2("aspectRatio", "TEXT", true, 0, null, 1));
				hashMap2.put("editable", new i1.d.a_2("editable", "INTEGER", true, 0, null, 1));
				// id is flagged nullable as declared, since the table gives it PRIMARY KEY
				// AUTOINCREMENT but no NOT NULL.
				hashMap2.put("id", new i1.d.a_2("id", "INTEGER", false, 1, null, 1));
				i1.d expectedInfo2 = new i1.d("AspectRatioEntity", hashMap2, new HashSet(0), new HashSet(0));
				i1.d foundInfo2 = i1.d.a(database, "AspectRatioEntity");
				if (!expectedInfo2.equals(foundInfo2)) {
					return new v_2.b_2(false, "AspectRatioEntity(pl.seltavan.config.AspectRatioEntity).\n Expected:\n" + expectedInfo2 + "\n Found:\n" + foundInfo2);
				}
				return new v_2.b_2(true, null);
			}
		});
		Context context = configuration.b;
		String str = configuration.c;
		if (context != null) {
			return new k1.b_2(context, str, openHelper, false);
		}
		throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
	}

	@Override
	public final Map<Class<?>, List<Class<?>>> h() {
		HashMap map = new HashMap();
		map.put(CameraRepository.class, Collections.emptyList());
		return map;
	}

	@Override
	public final CameraRepository getConfigDao() {
		CameraRepository configDao;
		// Lock-free fast path; the volatile field makes a fully built instance visible to other
		// threads.
		if (this.configDao != null) {
			return this.configDao;
		}
		synchronized (this) {
			// Rechecked under the lock so racing callers still share one ConfigDaoImpl.
			if (this.configDao == null) {
				this.configDao = new ConfigDaoImpl(this);
			}
			configDao = this.configDao;
		}
		return configDao;
	}

	@Override
	public final List f() {
		return Arrays.asList(new g1.b_2[0]);
	}

	@Override
	public final Set<Class<? extends g1.a_2>> g() {
		return new HashSet();
	}
}
