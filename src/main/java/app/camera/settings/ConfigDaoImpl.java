/*
 * Room-backed CameraRepository that stores aspect ratio entries and per-device configurations
 * keyed by vendorId and productId. Writes go through three shared statement adapters, each
 * acquired, bound, executed and released inside a database transaction. Reads bind a
 * RoomSQLiteQuery, map cursor rows to entities in a Callable and hand that Callable to RxJava as a
 * Single or Flowable. Apart from setState, which writes at once on the calling thread, nothing
 * runs until something subscribes. Aspect ratios and LUT URIs are stored as text, so the
 * formatting in the insert adapters and the parsing here must agree.
 */
package app.camera.settings;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.rxjava3.EmptyResultSetException;

import app.lut.MetaLut;
import app.util.device.CameraUtils;

import io.reactivex.rxjava3.core.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConfigDaoImpl implements CameraRepository {
    /**
     * All three statement adapters share this database; each compiles its statement once and
     * reuses it, which is why every use releases it in a finally block.
     */
    public final RoomDatabase database;
    public final AspectRatioInsertAdapter aspectRatioInsertAdapter;
    public final DeviceConfigInsertAdapter deviceConfigInsertAdapter;
    public final AspectRatioDeleteAdapter aspectRatioDeleteAdapter;

    @Override
    public Completable insertAspectRatio(final AspectRatioEntity entity) {
        // The callable runs once per subscription, so subscribing twice repeats the insert.
        final Callable callable = new Callable<Void>() {
            @Override
            public Void call() {
                database.beginTransaction();
                try {
                    // Release sits in its own finally so the shared statement is returned even if
                    // binding or executeInsert throws; the outer finally then ends the transaction
                    // without marking it successful, which rolls it back.
                    SupportSQLiteStatement stmt = aspectRatioInsertAdapter.acquire();
                    try {
                        aspectRatioInsertAdapter.bind(stmt, entity);
                        stmt.executeInsert();
                    } finally {
                        aspectRatioInsertAdapter.release(stmt);
                    }
                    // Reached only when the insert succeeded; endTransaction commits only after
                    // this call.
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        };

        // Completable discards the null returned by the Void callable and signals either
        // completion or the thrown error.
        return Completable.fromCallable(callable);
    }

    @Override
    public Completable deleteAspectRatio(final AspectRatioEntity entity) {
        // Same transaction pattern as insertAspectRatio, using the delete statement keyed on the
        // entity's id.
        final Callable callable = new Callable<Void>() {
            @Override
            public Void call() {
                database.beginTransaction();
                try {
                    SupportSQLiteStatement stmt = aspectRatioDeleteAdapter.acquire();
                    try {
                        aspectRatioDeleteAdapter.bind(stmt, entity);
                        // The affected row count is ignored, so deleting an id that is not stored
                        // still completes normally.
                        stmt.executeUpdateDelete();
                    } finally {
                        aspectRatioDeleteAdapter.release(stmt);
                    }
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
        };

        return Completable.fromCallable(callable);
    }

    @Override
    public Single<Boolean> hasAspectRatio(final AspectRatio entity) {
        // The query is built and bound once, when the Single is created, and reused by every
        // subscription; it goes back to Room's pool only when the callable is finalized.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT id FROM AspectRatioEntity WHERE aspectRatio = ?)", 1);
        // The ratio is formatted exactly as AspectRatioInsertAdapter formats it, so equal ratios
        // compare as equal strings.
        String formatAspectRatio = CameraUtils.formatAspectRatio(entity);
        int bindingIndex = 1;
        acquire.bindString(bindingIndex, formatAspectRatio);

        final Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final Cursor cursor = database.query(acquire);
                Boolean res;
                try {
                    // EXISTS always yields one row holding 0 or 1, so res becomes false or true
                    // here; a stored matching ratio gives 1 and therefore true.
                    boolean cursorStatus = cursor.moveToFirst();
                    res = null;
                    if (cursorStatus) {
                        Integer result = cursor.isNull(0) ? null : cursor.getInt(0);
                        if (result != null) {
                            int value = result;
                            res = (value != 0);
                        }
                    }
                    // Turns a missing row or a NULL value into an error on the Single instead of a
                    // null result.
                    if (res == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + acquire.getSql());
                    }
                } finally {
                    cursor.close();
                }

                return res;
            }

            @Override
            public void finalize() {
                acquire.release();
            }
        };

        return RxRoom.createSingle(callable);
    }

    @Override
    public void setState(final DeviceConfig entity) {
        // Room's check that no suspending transaction is open on this thread; unlike the other
        // methods, this write happens immediately on the caller's thread.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            SupportSQLiteStatement stmt = deviceConfigInsertAdapter.acquire();
            try {
                deviceConfigInsertAdapter.bind(stmt, entity);
                // With INSERT OR REPLACE, a uniqueness conflict replaces the existing row instead
                // of failing the insert.
                stmt.executeInsert();
            } finally {
                deviceConfigInsertAdapter.release(stmt);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Single<List<AspectRatioEntity>> listAspectRatios() {
        // There are no bind arguments and no ORDER BY, so rows come back in whatever order the
        // database returns them.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM AspectRatioEntity", 0);

        final Callable<List<AspectRatioEntity>> callable = new Callable<List<AspectRatioEntity>>() {
            @Override
            public List<AspectRatioEntity> call() {
                ArrayList<AspectRatioEntity> list;
                final Cursor cursor = database.query(acquire);
                try {
                    // Columns are looked up by name, so the order of SELECT * does not matter, but
                    // a missing column throws.
                    int aspectRatio = CursorUtil.getColumnIndexOrThrow(cursor, "aspectRatio");
                    int editable = CursorUtil.getColumnIndexOrThrow(cursor, "editable");
                    int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");

                    // getCount presizes the list; an empty table yields an empty list, not an
                    // error.
                    list = new ArrayList<>(cursor.getCount());

                    while (cursor.moveToNext()) {
                        boolean res = cursor.getInt(editable) != 0;

                        String ratioString = cursor.isNull(aspectRatio) ? null : cursor.getString(aspectRatio);

                        // The stored text, or null for a NULL column, is turned back into a ratio
                        // by CameraUtils.parseAspectRatio.
                        AspectRatioEntity item = new AspectRatioEntity(CameraUtils.parseAspectRatio(ratioString), res);

                        // The id is not a constructor argument, so it is set afterwards; a NULL
                        // column leaves it null.
                        Integer index = !cursor.isNull(id) ? Integer.valueOf(cursor.getInt(id)) : null;

                        item.id = index;

                        list.add(item);
                    }
                } finally {
                    cursor.close();
                }

                return list;
            }

            @Override
            public void finalize() {
                acquire.release();
            }
        };

        // Unlike hasAspectRatio and observeFrames, this never raises an empty-result error.
        return RxRoom.createSingle(callable);
    }

    /**
     * Each statement adapter is created once here and reused for the life of the DAO.
     */
    public ConfigDaoImpl(final RoomDatabase database) {
        this.database = database;
        deviceConfigInsertAdapter = new DeviceConfigInsertAdapter(database);
        aspectRatioInsertAdapter = new AspectRatioInsertAdapter(database);
        new AtomicBoolean(false);
        aspectRatioDeleteAdapter = new AspectRatioDeleteAdapter(database);
    }

    @Override
    public Flowable<DeviceConfig> observeRange(final int vid, final int pid) {
        // Same query as observeFrames, but wrapped in a Flowable that runs again whenever the
        // deviceconfig table changes.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM deviceconfig WHERE vendorId = ? AND productId = ?", 2);
        acquire.bindLong(1, vid);
        acquire.bindLong(2, pid);
        RoomDatabase db = this.database;
        // These table names tell Room which invalidations trigger a fresh query.
        String[] tableNames = new String[]{"deviceconfig"};

        final Callable callable = new Callable<DeviceConfig>() {
            @Override
            public DeviceConfig call() {
                Cursor cursor = database.query(acquire);
                DeviceConfig result;
                try {
                    int vendor = CursorUtil.getColumnIndexOrThrow(cursor, "vendorId");
                    int productIdInd = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
                    int stream = CursorUtil.getColumnIndexOrThrow(cursor, "selectedVideoConfig");
                    int codec = CursorUtil.getColumnIndexOrThrow(cursor, "frameInterval");
                    int aspect = CursorUtil.getColumnIndexOrThrow(cursor, "aspectRatio");
                    int profile = CursorUtil.getColumnIndexOrThrow(cursor, "flipImage");
                    int frameRate = CursorUtil.getColumnIndexOrThrow(cursor, "mjpegOptions");
                    int bitrate = CursorUtil.getColumnIndexOrThrow(cursor, "brightness");
                    int width = CursorUtil.getColumnIndexOrThrow(cursor, "contrast");
                    int height = CursorUtil.getColumnIndexOrThrow(cursor, "saturation");
                    int kFrameInt = CursorUtil.getColumnIndexOrThrow(cursor, "sharpness");
                    int minBitrate = CursorUtil.getColumnIndexOrThrow(cursor, "gain");
                    int maxBitrate = CursorUtil.getColumnIndexOrThrow(cursor, "hue");
                    int lutUri = CursorUtil.getColumnIndexOrThrow(cursor, "activeLUT");

                    // Only the first row is read; when no row matches, result stays null.
                    boolean cursorStatus = cursor.moveToFirst();
                    MetaLut lut = null;
                    result = null;

                    if (cursorStatus) {
                        int vendorId = cursor.getInt(vendor);
                        int productId = cursor.getInt(productIdInd);
                        DeviceConfig item = new DeviceConfig(vendorId, productId);
                        item.selectedVideoConfig = cursor.getInt(stream);
                        item.frameInterval = cursor.getInt(codec);

                        // The aspect ratio comes back as text written by DeviceConfigInsertAdapter
                        // and is parsed with CameraUtils.parseAspectRatio.
                        String aspectString = cursor.isNull(aspect) ? null : cursor.getString(aspect);
                        item.aspectRatio = CameraUtils.parseAspectRatio(aspectString);
                        item.flipImage = cursor.getInt(profile);
                        item.mjpegOptions = cursor.getInt(frameRate);
                        item.brightness = cursor.getInt(bitrate);
                        item.contrast = cursor.getInt(width);
                        item.saturation = cursor.getInt(height);
                        item.sharpness = cursor.getInt(kFrameInt);
                        item.gain = cursor.getInt(minBitrate);
                        item.hue = cursor.getInt(maxBitrate);

                        String lutString;
                        if (cursor.isNull(lutUri)) {
                            lutString = null;
                        } else {
                            lutString = cursor.getString(lutUri);
                        }

                        // A NULL activeLUT column leaves activeLUT null; otherwise the text is
                        // parsed as a Uri and MetaLut.Companion.fromUri builds the LUT, reversing
                        // the uri.toString() used on insert.
                        if (lutString != null) {
                            MetaLut.Companion companion = MetaLut.Companion;
                            Uri uri = Uri.parse(lutString);
                            lut = companion.fromUri(uri);
                        }
                        item.activeLUT = lut;
                        result = item;
                    }
                } finally {
                    cursor.close();
                }

                return result;
            }

            @Override
            public void finalize() {
                acquire.release();
            }
        };

        // The false argument means the query is not run inside a transaction; the table names make
        // each change to deviceconfig re-run the callable.
        return RxRoom.createFlowable(db, false, tableNames, callable);
    }

    @Override
    public Single<DeviceConfig> observeFrames(final int vid, final int pid) {
        // Single counterpart of observeRange: it reads once per subscription and does not follow
        // later changes to the table.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM deviceconfig WHERE vendorId = ? AND productId = ?", 2);

        final int bindingIndex = 1;
        acquire.bindLong(bindingIndex, vid);
        acquire.bindLong(2, pid);

        final Callable<DeviceConfig> callable = new Callable<DeviceConfig>() {
            @Override
            public DeviceConfig call() {
                Cursor cursor = database.query(acquire);
                DeviceConfig result;
                try {
                    int vendor = CursorUtil.getColumnIndexOrThrow(cursor, "vendorId");
                    int productIdInd = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
                    int stream = CursorUtil.getColumnIndexOrThrow(cursor, "selectedVideoConfig");
                    int codec = CursorUtil.getColumnIndexOrThrow(cursor, "frameInterval");
                    int aspect = CursorUtil.getColumnIndexOrThrow(cursor, "aspectRatio");
                    int profile = CursorUtil.getColumnIndexOrThrow(cursor, "flipImage");
                    int frameRate = CursorUtil.getColumnIndexOrThrow(cursor, "mjpegOptions");
                    int bitrate = CursorUtil.getColumnIndexOrThrow(cursor, "brightness");
                    int width = CursorUtil.getColumnIndexOrThrow(cursor, "contrast");
                    int height = CursorUtil.getColumnIndexOrThrow(cursor, "saturation");
                    int kFrameInt = CursorUtil.getColumnIndexOrThrow(cursor, "sharpness");
                    int minBitrate = CursorUtil.getColumnIndexOrThrow(cursor, "gain");
                    int maxBitrate = CursorUtil.getColumnIndexOrThrow(cursor, "hue");
                    int lutUri = CursorUtil.getColumnIndexOrThrow(cursor, "activeLUT");

                    boolean cursorStatus = cursor.moveToFirst();
                    MetaLut lut = null;
                    result = null;

                    if (cursorStatus) {
                        int vendorId = cursor.getInt(vendor);
                        int productId = cursor.getInt(productIdInd);
                        DeviceConfig item = new DeviceConfig(vendorId, productId);
                        item.selectedVideoConfig = cursor.getInt(stream);
                        item.frameInterval = cursor.getInt(codec);

                        String aspectString = cursor.isNull(aspect) ? null : cursor.getString(aspect);
                        item.aspectRatio = CameraUtils.parseAspectRatio(aspectString);
                        item.flipImage = cursor.getInt(profile);
                        item.mjpegOptions = cursor.getInt(frameRate);
                        item.brightness = cursor.getInt(bitrate);
                        item.contrast = cursor.getInt(width);
                        item.saturation = cursor.getInt(height);
                        item.sharpness = cursor.getInt(kFrameInt);
                        item.gain = cursor.getInt(minBitrate);
                        item.hue = cursor.getInt(maxBitrate);

                        String lutString;
                        if (cursor.isNull(lutUri)) {
                            lutString = null;
                        } else {
                            lutString = cursor.getString(lutUri);
                        }

                        if (lutString != null) {
                            MetaLut.Companion companion = MetaLut.Companion;
                            Uri uri = Uri.parse(lutString);
                            lut = companion.fromUri(uri);
                        }
                        item.activeLUT = lut;
                        result = item;
                    }

                    // A missing device row becomes an EmptyResultSetException error on the Single
                    // rather than a null value, so subscribers must handle that error, for example
                    // with a fallback config.
                    if (result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + acquire.getSql());
                    }
                } finally {
                    cursor.close();
                }

                return result;
            }

            @Override
            public void finalize() {
                acquire.release();
            }
        };
        return RxRoom.createSingle(callable);
    }

    @Override
    public Observer<Object> observeState() {
        // Each call returns a new CameraObserver built around this DAO.
        return new CameraObserver(this);
    }
}
