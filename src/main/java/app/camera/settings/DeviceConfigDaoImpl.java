/*
 * Reads and writes DeviceConfig rows and AspectRatioEntity rows in a Room database. Each read
 * acquires a RoomSQLiteQuery with its arguments bound and wraps a Callable that opens a cursor,
 * maps columns by name and closes the cursor in finally. findConfig, existsForAspectRatio and
 * getAllAspectRatios hand that callable to RxRoom.createSingle, while queryConfig feeds it into a
 * chain tied to the deviceconfig table. insert writes at once on the calling thread, whereas the
 * aspect ratio insert and delete put their work inside a callable. The three adapters built in the
 * constructor hold the SQL for the writes and share the one database.
 */
package app.camera.settings;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.utils.MiscUtilsKt;
import lut.LutItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeviceConfigDaoImpl implements DeviceConfigDao {
    /**
     * Shared by every adapter, query and write block below.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<DeviceConfig> configInsertAdapter;

    public final EntityInsertionAdapter<AspectRatioEntity> aspectRatioInsertAdapter;

    public final EntityDeletionOrUpdateAdapter<AspectRatioEntity> aspectRatioDeleteAdapter;

    /**
     * Builds the three statement adapters once; each binds its entity's fields to the positional
     * placeholders of its SQL.
     */
    public DeviceConfigDaoImpl(RoomDatabase database) {
        this.database = database;
        this.configInsertAdapter = new EntityInsertionAdapter<DeviceConfig>(database) {
            @Override
            public String c() {
                // INSERT OR REPLACE makes SQLite remove any row that clashes on a primary or
                // unique key before inserting. Saving a config for a device that already has a
                // stored row therefore overwrites that row instead of failing.
                return "INSERT OR REPLACE INTO `DeviceConfig` (`vendorId`,`productId`,`selectedVideoConfig`,`frameInterval`,`aspectRatio`,`flipImage`,`mjpegOptions`,`brightness`,`contrast`,`saturation`,`sharpness`,`gain`,`hue`,`activeLUT`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceConfig deviceConfig) {
                // Bind positions 1 to 14 follow the column order of the SQL above. Adding a column
                // means changing that SQL, this binding, and the cursor mapping in findConfig and
                // queryConfig together.
                statement.bindLong(1, (long) deviceConfig.vendorId);
                statement.bindLong(2, (long) deviceConfig.productId);
                statement.bindLong(3, (long) deviceConfig.selectedVideoConfig);
                statement.bindLong(4, (long) deviceConfig.frameInterval);
                // The aspect ratio is stored as text from aspectRatioToString, and reads turn it
                // back with parseAspectRatio.
                statement.bindString(5, MiscUtilsKt.aspectRatioToString(deviceConfig.aspectRatio));
                statement.bindLong(6, (long) deviceConfig.flipImage);
                statement.bindLong(7, (long) deviceConfig.mjpegOptions);
                statement.bindLong(8, (long) deviceConfig.brightness);
                statement.bindLong(9, (long) deviceConfig.contrast);
                statement.bindLong(10, (long) deviceConfig.saturation);
                statement.bindLong(11, (long) deviceConfig.sharpness);
                statement.bindLong(12, (long) deviceConfig.gain);
                statement.bindLong(13, (long) deviceConfig.hue);
                // A missing LUT and a LUT without a URI both store SQL NULL in activeLUT.
                // Otherwise the URI's string form is stored, and reads rebuild it with parseUri.
                LutItem activeLut = deviceConfig.activeLUT;
                String j2 = null;
                if (activeLut != null) {
                    Uri uri = activeLut.uri;
                    if (uri != null) {
                        j2 = uri.toString();
                    }
                }
                if (j2 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, j2);
                }
            }
        };
        this.aspectRatioInsertAdapter = new EntityInsertionAdapter<AspectRatioEntity>(database) {
            @Override
            public String c() {
                return "INSERT OR REPLACE INTO `AspectRatioEntity` (`aspectRatio`,`editable`,`id`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AspectRatioEntity aspectRatioEntity) {
                statement.bindString(1, MiscUtilsKt.aspectRatioToString(aspectRatioEntity.aspectRatio));
                // editable is stored as 1 or 0, and getAllAspectRatios reads any non-zero value
                // back as true; a null id is bound as NULL.
                statement.bindLong(2, (long) (aspectRatioEntity.editable ? 1 : 0));
                Integer num = aspectRatioEntity.id;
                if (num == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, (long) num.intValue());
                }
            }
        };
        new AtomicBoolean(false);
        this.aspectRatioDeleteAdapter = new EntityDeletionOrUpdateAdapter<AspectRatioEntity>(database) {
            @Override
            public String c() {
                // Rows are matched by id only; deleteAspectRatio binds that id itself.
                return "DELETE FROM `AspectRatioEntity` WHERE `id` = ?";
            }
        };
    }

    @NonNull
    public e7.p_2<DeviceConfig> findConfig(int vendorId, int productId) {
        // Same query and column mapping as queryConfig, but here a missing row is an error instead
        // of a null result.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM deviceconfig WHERE vendorId = ? AND productId = ?", 2);
        _statement.bindLong(1, (long) vendorId);
        _statement.bindLong(2, (long) productId);
        return RxRoom.createSingle(new Callable<DeviceConfig>() {
            public void finalize() {
                _statement.s();
            }

            public DeviceConfig call() throws Exception {
                Cursor _cursor = DBUtil.query(DeviceConfigDaoImpl.this.database, _statement, false, null);
                try {
                    // Column indexes are looked up by name, so the mapping does not depend on the
                    // column order that SELECT * returns.
                    int _cursorIndexOfVendorId = CursorUtil.a(_cursor, "vendorId");
                    int _cursorIndexOfProductId = CursorUtil.a(_cursor, "productId");
                    int _cursorIndexOfFormatCode = CursorUtil.a(_cursor, "selectedVideoConfig");
                    int _cursorIndexOfStreamIndex = CursorUtil.a(_cursor, "frameInterval");
                    int _cursorIndexOfFilter = CursorUtil.a(_cursor, "aspectRatio");
                    int _cursorIndexOfFlipImage = CursorUtil.a(_cursor, "flipImage");
                    int _cursorIndexOfMode = CursorUtil.a(_cursor, "mjpegOptions");
                    int _cursorIndexOfWidth = CursorUtil.a(_cursor, "brightness");
                    int _cursorIndexOfHeight = CursorUtil.a(_cursor, "contrast");
                    int _cursorIndexOfFps = CursorUtil.a(_cursor, "saturation");
                    int _cursorIndexOfMinFps = CursorUtil.a(_cursor, "sharpness");
                    int _cursorIndexOfMaxFps = CursorUtil.a(_cursor, "gain");
                    int _cursorIndexOfBitrate = CursorUtil.a(_cursor, "hue");
                    int _cursorIndexOfFrameSize = CursorUtil.a(_cursor, "activeLUT");
                    DeviceConfig deviceConfig = null;
                    // Only the first row is read. For example, with vendorId 1133 and productId
                    // 2085 bound, at most the first matching row becomes the result.
                    if (_cursor.moveToFirst()) {
                        DeviceConfig deviceConfig2 = new DeviceConfig(_cursor.getInt(_cursorIndexOfVendorId), _cursor.getInt(_cursorIndexOfProductId));
                        deviceConfig2.selectedVideoConfig = _cursor.getInt(_cursorIndexOfFormatCode);
                        deviceConfig2.frameInterval = _cursor.getInt(_cursorIndexOfStreamIndex);
                        // A NULL aspectRatio column reaches parseAspectRatio as null; the
                        // activeLUT column is handled the same way for parseUri.
                        deviceConfig2.setAspectRatio(MiscUtilsKt.parseAspectRatio(_cursor.isNull(_cursorIndexOfFilter) ? null : _cursor.getString(_cursorIndexOfFilter)));
                        deviceConfig2.flipImage = _cursor.getInt(_cursorIndexOfFlipImage);
                        deviceConfig2.mjpegOptions = _cursor.getInt(_cursorIndexOfMode);
                        deviceConfig2.brightness = _cursor.getInt(_cursorIndexOfWidth);
                        deviceConfig2.contrast = _cursor.getInt(_cursorIndexOfHeight);
                        deviceConfig2.saturation = _cursor.getInt(_cursorIndexOfFps);
                        deviceConfig2.sharpness = _cursor.getInt(_cursorIndexOfMinFps);
                        deviceConfig2.gain = _cursor.getInt(_cursorIndexOfMaxFps);
                        deviceConfig2.hue = _cursor.getInt(_cursorIndexOfBitrate);
                        deviceConfig2.activeLUT = MiscUtilsKt.parseUri(_cursor.isNull(_cursorIndexOfFrameSize) ? null : _cursor.getString(_cursorIndexOfFrameSize));
                        deviceConfig = deviceConfig2;
                    }
                    if (deviceConfig != null) {
                        return deviceConfig;
                    }
                    // With no row, the value made by createSingle fails with
                    // EmptyResultSetException instead of completing with null.
                    throw new EmptyResultSetException("Query returned empty result set: " + _statement.a);
                } finally {
                    // The cursor is closed on both paths, including the exception above.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Runs at once on the caller's thread with no deferral. h() sits in finally, so it runs even
     * if the insert throws, and k() is reached only when f returns normally.
     */
    public void insert(DeviceConfig deviceConfig) {
        this.database.b();
        RoomDatabase roomDatabase = this.database;
        roomDatabase.a();
        roomDatabase.g();
        try {
            this.configInsertAdapter.f(deviceConfig);
            this.database.k();
        } finally {
            this.database.h();
        }
    }

    public e7.a_2 insertAspectRatio(final AspectRatioEntity aspectRatioEntity) {
        // Nothing touches the database when this method returns. The write happens inside the
        // callable, so it runs only when the holder of the returned value calls it.
        return new m7.c_2(new Callable<Void>() {
            public Void call() throws Exception {
                RoomDatabase roomDatabase = DeviceConfigDaoImpl.this.database;
                roomDatabase.a();
                roomDatabase.g();
                try {
                    DeviceConfigDaoImpl.this.aspectRatioInsertAdapter.f(aspectRatioEntity);
                    DeviceConfigDaoImpl.this.database.k();
                    // Callable<Void> has no value to give, so null is the only return.
                    return null;
                } finally {
                    DeviceConfigDaoImpl.this.database.h();
                }
            }
        });
    }

    public e7.r_2<DeviceConfig> configSink() {
        // Each call returns a new receiver, and every DeviceConfig it receives is stored through
        // insert above.
        return ConfigDaoSupport.createSaveObserver(this);
    }

    public e7.j_2<DeviceConfig> observeConfig(int vendorId, int productId) {
        // Built on queryConfig below through ConfigDaoSupport, so the result reflects that query's
        // null-on-empty behaviour.
        return ConfigDaoSupport.observeConfig(this, vendorId, productId);
    }

    @NonNull
    public e7.p_2<Boolean> existsForAspectRatio(AspectRatio aspectRatio) {
        // EXISTS yields one row holding 1 if at least one entity matches, otherwise 0. The
        // comparison uses the text from aspectRatioToString, so two ratios match only when they
        // format to the same string.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT id FROM AspectRatioEntity WHERE aspectRatio = ?)", 1);
        _statement.bindString(1, MiscUtilsKt.aspectRatioToString(aspectRatio));
        return RxRoom.createSingle(new Callable<Boolean>() {
            public void finalize() {
                _statement.s();
            }

            public Boolean call() throws Exception {
                Cursor _cursor = DBUtil.query(DeviceConfigDaoImpl.this.database, _statement, false, null);
                try {
                    Boolean bool = null;
                    // Trace: a value of 1 gives true and 0 gives false. No row, or a NULL value,
                    // leaves bool null and ends in EmptyResultSetException.
                    if (_cursor.moveToFirst()) {
                        Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = Integer.valueOf(_cursor.getInt(0));
                        }
                        if (_tmp != null) {
                            bool = Boolean.valueOf(_tmp.intValue() != 0);
                        }
                    }
                    if (bool != null) {
                        return bool;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: " + _statement.a);
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @NonNull
    public e7.p_2<List<AspectRatioEntity>> getAllAspectRatios() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AspectRatioEntity", 0);
        return RxRoom.createSingle(new Callable<List<AspectRatioEntity>>() {
            public void finalize() {
                _statement.s();
            }

            public List<AspectRatioEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(DeviceConfigDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfAspectRatio = CursorUtil.a(_cursor, "aspectRatio");
                    int _cursorIndexOfEditable = CursorUtil.a(_cursor, "editable");
                    int _cursorIndexOfId = CursorUtil.a(_cursor, "id");
                    // The list is presized to the row count; an empty table yields an empty list,
                    // not an exception.
                    ArrayList<AspectRatioEntity> arrayList = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        AspectRatioEntity aspectRatioEntity = new AspectRatioEntity(MiscUtilsKt.parseAspectRatio(_cursor.isNull(_cursorIndexOfAspectRatio) ? null : _cursor.getString(_cursorIndexOfAspectRatio)), _cursor.getInt(_cursorIndexOfEditable) != 0);
                        // A NULL id column gives a null id, matching how the insert adapter binds
                        // a null id.
                        aspectRatioEntity.id = _cursor.isNull(_cursorIndexOfId) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfId));
                        arrayList.add(aspectRatioEntity);
                    }
                    return arrayList;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    public e7.j_2<DeviceConfig> queryConfig(int vendorId, int productId) {
        // Same SQL and column mapping as findConfig; the difference is in how the callable below
        // treats an empty result.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM deviceconfig WHERE vendorId = ? AND productId = ?", 2);
        _statement.bindLong(1, (long) vendorId);
        _statement.bindLong(2, (long) productId);
        RoomDatabase roomDatabase = this.database;
        String[] tables = {"deviceconfig"};
        Callable<DeviceConfig> query = new Callable<DeviceConfig>() {
            public DeviceConfig call() throws Exception {
                Cursor cursor = DBUtil.query(DeviceConfigDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfVendorId = CursorUtil.a(cursor, "vendorId");
                    int _cursorIndexOfProductId = CursorUtil.a(cursor, "productId");
                    int _cursorIndexOfFormatCode = CursorUtil.a(cursor, "selectedVideoConfig");
                    int _cursorIndexOfStreamIndex = CursorUtil.a(cursor, "frameInterval");
                    int _cursorIndexOfFilter = CursorUtil.a(cursor, "aspectRatio");
                    int _cursorIndexOfFlipImage = CursorUtil.a(cursor, "flipImage");
                    int _cursorIndexOfMode = CursorUtil.a(cursor, "mjpegOptions");
                    int _cursorIndexOfWidth = CursorUtil.a(cursor, "brightness");
                    int _cursorIndexOfHeight = CursorUtil.a(cursor, "contrast");
                    int _cursorIndexOfFps = CursorUtil.a(cursor, "saturation");
                    int _cursorIndexOfMinFps = CursorUtil.a(cursor, "sharpness");
                    int _cursorIndexOfMaxFps = CursorUtil.a(cursor, "gain");
                    int _cursorIndexOfBitrate = CursorUtil.a(cursor, "hue");
                    int _cursorIndexOfFrameSize = CursorUtil.a(cursor, "activeLUT");
                    DeviceConfig deviceConfig = null;
                    if (cursor.moveToFirst()) {
                        DeviceConfig deviceConfig2 = new DeviceConfig(cursor.getInt(_cursorIndexOfVendorId), cursor.getInt(_cursorIndexOfProductId));
                        deviceConfig2.selectedVideoConfig = cursor.getInt(_cursorIndexOfFormatCode);
                        deviceConfig2.frameInterval = cursor.getInt(_cursorIndexOfStreamIndex);
                        deviceConfig2.setAspectRatio(MiscUtilsKt.parseAspectRatio(cursor.isNull(_cursorIndexOfFilter) ? null : cursor.getString(_cursorIndexOfFilter)));
                        deviceConfig2.flipImage = cursor.getInt(_cursorIndexOfFlipImage);
                        deviceConfig2.mjpegOptions = cursor.getInt(_cursorIndexOfMode);
                        deviceConfig2.brightness = cursor.getInt(_cursorIndexOfWidth);
                        deviceConfig2.contrast = cursor.getInt(_cursorIndexOfHeight);
                        deviceConfig2.saturation = cursor.getInt(_cursorIndexOfFps);
                        deviceConfig2.sharpness = cursor.getInt(_cursorIndexOfMinFps);
                        deviceConfig2.gain = cursor.getInt(_cursorIndexOfMaxFps);
                        deviceConfig2.hue = cursor.getInt(_cursorIndexOfBitrate);
                        deviceConfig2.activeLUT = MiscUtilsKt.parseUri(cursor.isNull(_cursorIndexOfFrameSize) ? null : cursor.getString(_cursorIndexOfFrameSize));
                        deviceConfig = deviceConfig2;
                    }
                    // Returns null when no row exists, where findConfig throws
                    // EmptyResultSetException; callers of this stream have to allow for the
                    // missing case.
                    return deviceConfig;
                } finally {
                    cursor.close();
                }
            }

            public void finalize() {
                _statement.s();
            }
        };
        Object nothing = RxRoom.a;
        Executor executor = roomDatabase.b;
        e7.o_2 scheduler = v7.a_2.a;
        // Observes the table on the database executor and re-runs the query on every change.
        r7.c_2 executorScheduler = new r7.c_2(executor, false);
        n7.c_2 maybe = new n7.c_2<>(query);
        b1.t_2 onSubscribe = new b1.t_2(tables, roomDatabase);
        o7.b_2 created = new o7.b_2<>(onSubscribe);
        o7.m_2 subscribed = new o7.m_2<>(created, executorScheduler);
        e7.j_2 observed = new o7.n_2<>(subscribed, executorScheduler).f(executorScheduler);
        b1.u_2 mapper = new b1.u_2(maybe);
        return new o7.g_2<>(observed, mapper, false);
    }

    public e7.a_2 deleteAspectRatio(final AspectRatioEntity aspectRatioEntity) {
        return new m7.c_2(new Callable<Void>() {
            public Void call() throws Exception {
                RoomDatabase roomDatabase = DeviceConfigDaoImpl.this.database;
                roomDatabase.a();
                roomDatabase.g();
                try {
                    SharedSQLiteStatement deleteStatement = DeviceConfigDaoImpl.this.aspectRatioDeleteAdapter;
                    SupportSQLiteStatement acquire = deleteStatement.a();
                    try {
                        Integer num = aspectRatioEntity.id;
                        // A null id binds NULL, and id = NULL is never true in SQL, so such an
                        // entity deletes no row.
                        if (num == null) {
                            acquire.bindNull(1);
                        } else {
                            acquire.bindLong(1, (long) num.intValue());
                        }
                        acquire.n();
                    } catch (Throwable e) {
                        deleteStatement.d(acquire);
                        throw e;
                    }
                    // Hands the shared statement back for reuse.
                    if (acquire == deleteStatement.c) {
                        deleteStatement.a.set(false);
                    }
                    // k() is reached only after n() returned without throwing.
                    DeviceConfigDaoImpl.this.database.k();
                    return null;
                } finally {
                    DeviceConfigDaoImpl.this.database.h();
                }
            }
        });
    }
}
