/*
 * Implements ConfigDatabase for Room at schema version 1 with two tables: per-camera settings in
 * DeviceConfig, keyed by vendorId and productId, and aspect ratios in AspectRatioEntity. Room
 * calls createOpenHelper to build the SQLite helper, whose delegate creates, drops and validates
 * those tables. It calls createInvalidationTracker to watch both tables for changes. configs
 * lazily creates one ConfigDaoImpl shared by all callers, and clearAllTables empties both tables
 * while keeping their schema.
 */
package pl.seltavan.config;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.camera.settings.CameraRepository;
import app.camera.settings.ConfigDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConfigDatabase_Impl extends ConfigDatabase {

	/**
	 * Volatile so that the unsynchronized first read in configs sees a fully published DAO.
	 */
	public volatile ConfigDaoImpl configDao;

	@Override
	protected final InvalidationTracker createInvalidationTracker() {
		// Both maps are empty because the database has no shadow tables and no views; the two
		// names are the tables whose changes are tracked.
		return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "DeviceConfig", "AspectRatioEntity");
	}

	@Override
	protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// The 1 given to Delegate is the schema version. The two identical identity hashes after
		// the delegate are compared with the hash stored in room_master_table when an existing
		// database opens.
		RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
			@Override
			public final void createAllTables(SupportSQLiteDatabase database) {
				// The composite primary key allows one row per vendor and product pair; activeLUT
				// is the only nullable column.
				database.execSQL("CREATE TABLE IF NOT EXISTS `DeviceConfig` (`vendorId` INTEGER NOT NULL, `productId` INTEGER NOT NULL, `selectedVideoConfig` INTEGER NOT NULL, `frameInterval` INTEGER NOT NULL, `aspectRatio` TEXT NOT NULL, `flipImage` INTEGER NOT NULL, `mjpegOptions` INTEGER NOT NULL, `brightness` INTEGER NOT NULL, `contrast` INTEGER NOT NULL, `saturation` INTEGER NOT NULL, `sharpness` INTEGER NOT NULL, `gain` INTEGER NOT NULL, `hue` INTEGER NOT NULL, `activeLUT` TEXT, PRIMARY KEY(`vendorId`, `productId`))");
				// id is an AUTOINCREMENT primary key, so an insert may leave it unset and SQLite
				// assigns a value that is never reused.
				database.execSQL("CREATE TABLE IF NOT EXISTS `AspectRatioEntity` (`aspectRatio` TEXT NOT NULL, `editable` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
				database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// Row 42 stores the identity hash so that later opens can detect a schema that
				// differs from this code.
				database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '77d2d547f72dd62e026640c017911071')");
			}

			@Override
			public final void dropAllTables(SupportSQLiteDatabase database) {
				// Only the two data tables are dropped; room_master_table stays.
				database.execSQL("DROP TABLE IF EXISTS `DeviceConfig`");
				database.execSQL("DROP TABLE IF EXISTS `AspectRatioEntity`");
			}

			// Nothing beyond the CREATE statements is needed when the database file is first
			// created.
			@Override
			public final void onCreate(SupportSQLiteDatabase database) {
			}

			@Override
			public final void onOpen(SupportSQLiteDatabase database) {
				// The opened database is stored before the invalidation tracker is initialized
				// against it.
				mDatabase = database;
				internalInitInvalidationTracker(database);
			}

			@Override
			public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
				// Column arguments are the name, SQL type, not-null flag, primary key position (0
				// when the column is not in the key) and default value; vendorId and productId
				// take key positions 1 and 2.
				HashMap hashMap = new HashMap(14);
				hashMap.put("vendorId", new TableInfo.Column("vendorId", "INTEGER", true, 1, null, 1));
				hashMap.put("productId", new TableInfo.Column("productId", "INTEGER", true, 2, null, 1));
				hashMap.put("selectedVideoConfig", new TableInfo.Column("selectedVideoConfig", "INTEGER", true, 0, null, 1));
				hashMap.put("frameInterval", new TableInfo.Column("frameInterval", "INTEGER", true, 0, null, 1));
				hashMap.put("aspectRatio", new TableInfo.Column("aspectRatio", "TEXT", true, 0, null, 1));
				hashMap.put("flipImage", new TableInfo.Column("flipImage", "INTEGER", true, 0, null, 1));
				hashMap.put("mjpegOptions", new TableInfo.Column("mjpegOptions", "INTEGER", true, 0, null, 1));
				hashMap.put("brightness", new TableInfo.Column("brightness", "INTEGER", true, 0, null, 1));
				hashMap.put("contrast", new TableInfo.Column("contrast", "INTEGER", true, 0, null, 1));
				hashMap.put("saturation", new TableInfo.Column("saturation", "INTEGER", true, 0, null, 1));
				hashMap.put("sharpness", new TableInfo.Column("sharpness", "INTEGER", true, 0, null, 1));
				hashMap.put("gain", new TableInfo.Column("gain", "INTEGER", true, 0, null, 1));
				hashMap.put("hue", new TableInfo.Column("hue", "INTEGER", true, 0, null, 1));
				hashMap.put("activeLUT", new TableInfo.Column("activeLUT", "TEXT", false, 0, null, 1));
				TableInfo expectedInfo = new TableInfo("DeviceConfig", hashMap, new HashSet(0), new HashSet(0));
				TableInfo foundInfo = TableInfo.read(database, "DeviceConfig");
				// Any difference in columns, types, nullability or key positions fails validation
				// with a message listing the expected and found table info, and AspectRatioEntity
				// is then not checked.
				if (!expectedInfo.equals(foundInfo)) {
					return new RoomOpenHelper.ValidationResult(false, "DeviceConfig(pl.seltavan.config.DeviceConfig).\n Expected:\n" + expectedInfo + "\n Found:\n" + foundInfo);
				}
				HashMap hashMap2 = new HashMap(3);
				hashMap2.put("aspectRatio", new TableInfo.Column("aspectRatio", "TEXT", true, 0, null, 1));
				hashMap2.put("editable", new TableInfo.Column("editable", "INTEGER", true, 0, null, 1));
				// id is not marked not-null, matching the CREATE statement, where the primary key
				// column carries no NOT NULL.
				hashMap2.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
				TableInfo expectedInfo2 = new TableInfo("AspectRatioEntity", hashMap2, new HashSet(0), new HashSet(0));
				TableInfo foundInfo2 = TableInfo.read(database, "AspectRatioEntity");
				if (!expectedInfo2.equals(foundInfo2)) {
					return new RoomOpenHelper.ValidationResult(false, "AspectRatioEntity(pl.seltavan.config.AspectRatioEntity).\n Expected:\n" + expectedInfo2 + "\n Found:\n" + foundInfo2);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "77d2d547f72dd62e026640c017911071", "77d2d547f72dd62e026640c017911071");
		Context context = configuration.context;
		String str = configuration.name;
		// A configuration without a context is rejected with IllegalArgumentException instead of
		// building a helper.
		if (context != null) {
			return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(str).callback(openHelper).build());
		}
		throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
	}

	@Override
	protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		HashMap map = new HashMap();
		// The repository needs no type converters, so its list is empty.
		map.put(CameraRepository.class, Collections.emptyList());
		return map;
	}

	@Override
	public final CameraRepository configs() {
		CameraRepository configDao;
		// Double-checked locking: once the DAO exists, the first read skips the lock. Inside the
		// lock the field is checked again, so two threads racing on the first call still create
		// only one ConfigDaoImpl.
		if (this.configDao != null) {
			return this.configDao;
		}
		synchronized (this) {
			if (this.configDao == null) {
				this.configDao = new ConfigDaoImpl(this);
			}
			configDao = this.configDao;
		}
		return configDao;
	}

	@Override
	public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
		// No automatic migrations exist, so the returned list is empty.
		return Arrays.asList(new Migration[0]);
	}

	@Override
	public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		// No auto-migration specs are required.
		return new HashSet();
	}

	@Override
	public final void clearAllTables() {
		// Rows are deleted but the tables and room_master_table remain, so the schema and identity
		// hash survive.
		SupportSQLiteDatabase database = getOpenHelper().getWritableDatabase();
		database.execSQL("DELETE FROM `DeviceConfig`");
		database.execSQL("DELETE FROM `AspectRatioEntity`");
	}
}
