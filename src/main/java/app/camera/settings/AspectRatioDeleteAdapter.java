/*
 * Room statement that deletes one AspectRatioEntity row by its id; ConfigDaoImpl acquires it,
 * binds an entity, executes it and releases it.
 */
package app.camera.settings;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AspectRatioDeleteAdapter extends SharedSQLiteStatement {
    public void bind(final SupportSQLiteStatement stmt, final Object value) {
        Integer index = ((AspectRatioEntity) value).id;
        // A null id binds NULL, and since id = NULL is never true in SQL, no row is deleted.
        if (index == null) {
            stmt.bindNull(1);
            return;
        }

        stmt.bindLong(1, (long) index);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `AspectRatioEntity` WHERE `id` = ?";
    }

    public AspectRatioDeleteAdapter(RoomDatabase db) {
        super(db);
    }
}
