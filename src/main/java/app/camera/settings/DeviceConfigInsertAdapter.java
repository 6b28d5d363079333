/*
 * Room statement that inserts or replaces a DeviceConfig row, binding all fourteen columns in the
 * order listed in createQuery. The aspect ratio and active LUT are written as text, which
 * observeRange and observeFrames in ConfigDaoImpl parse back into objects.
 */
package app.camera.settings;

import android.net.Uri;

import app.lut.MetaLut;
import app.util.device.CameraUtils;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DeviceConfigInsertAdapter extends SharedSQLiteStatement {
    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `DeviceConfig` (`vendorId`,`productId`,`selectedVideoConfig`,`frameInterval`,`aspectRatio`,`flipImage`,`mjpegOptions`,`brightness`,`contrast`,`saturation`,`sharpness`,`gain`,`hue`,`activeLUT`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public void bind(final SupportSQLiteStatement stmt, final Object value) {

        DeviceConfig entity = (DeviceConfig) value;

        // Bind positions 1 to 14 follow the column list in createQuery, so adding or reordering a
        // column means changing both together.
        stmt.bindLong(1, entity.vendorId);
        stmt.bindLong(2, entity.productId);
        stmt.bindLong(3, entity.selectedVideoConfig);
        stmt.bindLong(4, entity.frameInterval);

        String ratioStr = CameraUtils.formatAspectRatio(entity.aspectRatio);

        // The ratio is stored as formatted text, in the same form that hasAspectRatio and the
        // readers expect.
        stmt.bindString(5, ratioStr);

        stmt.bindLong(6, entity.flipImage);
        stmt.bindLong(7, entity.mjpegOptions);
        stmt.bindLong(8, entity.brightness);
        stmt.bindLong(9, entity.contrast);
        stmt.bindLong(10, entity.saturation);
        stmt.bindLong(11, entity.sharpness);
        stmt.bindLong(12, entity.gain);
        stmt.bindLong(13, entity.hue);

        MetaLut rangeSpec = entity.activeLUT;
        Uri uri;
        String tmp;

        // A LUT without a URI is stored the same way as no LUT, as NULL, and reads back as a null
        // activeLUT.
        if (rangeSpec != null && (uri = rangeSpec.getUri()) != null) {
            tmp = uri.toString();
        } else {
            tmp = null;
        }

        if (tmp == null) {
            stmt.bindNull(14);
        } else {
            stmt.bindString(14, tmp);
        }

    }


    public DeviceConfigInsertAdapter(final RoomDatabase database) {
        super(database);
    }
}
