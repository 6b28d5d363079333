/*
 * Room statement that inserts or replaces an AspectRatioEntity row, storing the ratio as the text
 * from CameraUtils.formatAspectRatio so hasAspectRatio can match it.
 */
package app.camera.settings;

import app.util.device.CameraUtils;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AspectRatioInsertAdapter extends SharedSQLiteStatement {
    public void bind(final SupportSQLiteStatement stmt, final Object value) {

        AspectRatioEntity entity = (AspectRatioEntity) value;
        stmt.bindString(1, CameraUtils.formatAspectRatio(entity.aspectRatio));
        // The boolean is stored as 1 or 0; listAspectRatios reads any non-zero value back as true.
        stmt.bindLong(2, entity.editable ? 1 : 0);
        Integer index = entity.id;

        // Bind positions 1 to 3 must follow the column list in createQuery; a null id is bound as
        // NULL.
        if (index == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindLong(3, (long) index);
        }
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `AspectRatioEntity` (`aspectRatio`,`editable`,`id`) VALUES (?,?,?)";
    }

    public AspectRatioInsertAdapter(final RoomDatabase database) {
        super(database);
    }
}
