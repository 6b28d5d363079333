package stubs.media;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's shared storage and its media provider (system parts, not rebuilt):
 * {@link #install} mounts one primary volume (Robolectric's external storage directory, with free
 * space) and registers this provider under the authority "media". Rows live in memory per volume
 * and collection (images/media, video/media, file); each row's file is
 * volume/RELATIVE_PATH/DISPLAY_NAME, opened through openFile; a DISPLAY_NAME a row already has in
 * its folder gets a suffix, "name (1).jpg", as the phone's provider gives it.
 */
public final class MediaStoreStandIn extends ContentProvider {
    private static final String ID = MediaStore.MediaColumns._ID;
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private final Map<Long, String> tables = new LinkedHashMap<>();
    private long nextId = 1;

    /**
     * Mounts the primary volume (the one the device has, else a new one) and registers the
     * provider; returns the volume's directory.
     */
    public static File install(Context context) {
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        StorageVolume volume = null;
        for (StorageVolume v : storageManager.getStorageVolumes()) {
            if (v.isPrimary()) volume = v;
        }
        if (volume == null) {
            volume = new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal shared storage",
                    UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(true).setIsEmulated(true).setMaxFileSize(0).build();
            shadowOf(storageManager).addStorageVolume(volume);
        }
        File directory = volume.getDirectory();
        ShadowEnvironment.setExternalStorageState(directory, Environment.MEDIA_MOUNTED);
        // 4 KiB blocks: 8 GiB, of which 6 GiB free
        ShadowStatFs.registerStats(directory, 2 << 20, 3 << 19, 3 << 19);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        return directory;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** "external" is the union of the external volumes; here it is the primary one. */
    private static String table(Uri uri) {
        List<String> segments = new ArrayList<>(uri.getPathSegments());
        if (!segments.isEmpty() && segments.get(segments.size() - 1).matches("\\d+")) {
            segments.remove(segments.size() - 1);
        }
        if (!segments.isEmpty() && segments.get(0).equals(MediaStore.VOLUME_EXTERNAL)) {
            segments.set(0, MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }
        return String.join("/", segments);
    }

    private File fileOf(ContentValues row) {
        return new File(row.getAsString(MediaStore.MediaColumns.DATA));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        StorageVolume volume = null;
        for (StorageVolume v : getContext().getSystemService(StorageManager.class).getStorageVolumes()) {
            if (table.startsWith(v.getMediaStoreVolumeName() + "/")) volume = v;
        }
        if (volume == null) return null;
        String relativePath = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : "";
        File directory = new File(volume.getDirectory(), relativePath);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = new File(directory, name);
        // As the phone's provider does, a name a row already has in the folder gets a suffix: "a (1).jpg".
        int dot = name.lastIndexOf('.');
        for (int n = 1; taken(file); n++) {
            file = new File(directory, dot < 0 ? name + " (" + n + ")" : name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        }
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put(ID, id);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        rows.put(id, row);
        tables.put(id, table);
        return ContentUris.withAppendedId(Uri.parse("content://" + MediaStore.AUTHORITY + "/" + table), id);
    }

    /** Whether a row (its file perhaps not written yet) already has this file. */
    private boolean taken(File file) {
        for (ContentValues row : rows.values()) {
            if (fileOf(row).equals(file)) return true;
        }
        return false;
    }

    private List<ContentValues> select(Uri uri) {
        String table = table(uri);
        String last = uri.getLastPathSegment();
        List<ContentValues> selected = new ArrayList<>();
        for (Map.Entry<Long, ContentValues> entry : rows.entrySet()) {
            if (!table.equals(tables.get(entry.getKey()))) continue;
            if (last != null && last.matches("\\d+") && Long.parseLong(last) != entry.getKey()) continue;
            selected.add(entry.getValue());
        }
        return selected;
    }

    /** Selection arguments are not supported; sortOrder is one column, optionally DESC. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (selection != null) throw new UnsupportedOperationException("selection: " + selection);
        List<ContentValues> selected = select(uri);
        if (sortOrder != null) {
            String[] parts = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> order = Comparator.comparingLong(row -> row.getAsLong(parts[0]));
            selected.sort(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? order.reversed() : order);
        }
        String[] columns = projection != null ? projection : new String[]{ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.DATE_ADDED};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : selected) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> selected = select(uri);
        for (ContentValues row : selected) row.putAll(values);
        return selected.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> selected = select(uri);
        for (ContentValues row : selected) {
            fileOf(row).delete();
            rows.remove(row.getAsLong(ID));
        }
        return selected.size();
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> selected = select(uri);
        if (selected.size() != 1) throw new FileNotFoundException(uri.toString());
        File file = fileOf(selected.get(0));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
