/*
 * Groups callbacks for the event store, crash-report parsing and device config under one class,
 * each shared instance choosing its behaviour by a kind code. apply turns database handles,
 * statements and cursors into values, including rebuilding event contexts from rows and joining
 * blob columns, and edits or labels DeviceConfig objects. read parses report JSON, extract names
 * the device form factor, and onError and onScheduled take their argument without acting on it.
 */
package app.dispatch;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Base64;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import app.camera.settings.DeviceConfig;
import app.camera.settings.VideoRatioCalculator;
import arch.Converter;
import components.VersionComponent;
import crashreport.ReportJsonParser;
import encoders.DataEncoder;
import eventcontext.AutoEventContext;
import eventcontext.EventContext;
import events.Signal;
import eventstore.EventStore;
import media.AudioStream;
import media.Bits;
import priority.PriorityMapping;
import reactive.Consumer;
import reactive.Observer;
import report.BinaryImage;
import report.CrashReport;
import sqlite.SqlDatabase;
import sqlite.SqlStatement;
import streams.StreamUtils;
import transport.DeliveryPriority;
import transport.PayloadEncoding;
import transport.ScheduleCallback;

/**
 * Kinds 0 to 12 each have one shared instance; a method given a kind it doesn't list runs its
 * default branch.
 */
public final class DataHandler implements Converter, ScheduleCallback, EventStore.Operation, VersionComponent.Extractor, ReportJsonParser.ObjectParser, Observer, Consumer {
    public static final DataHandler GET_PAGE_SIZE = new DataHandler(0);
    public static final DataHandler EXECUTE_INSERT = new DataHandler(1);
    public static final DataHandler STREAM_VALUE = new DataHandler(2);
    public static final DataHandler READ_CONTEXTS = new DataHandler(3);
    public static final DataHandler CONCAT_BLOBS = new DataHandler(4);
    public static final DataHandler DEVICE_TYPE_EXTRACTOR = new DataHandler(5);
    public static final DataHandler ENTRY_PARSER = new DataHandler(6);
    public static final DataHandler BINARY_IMAGE_PARSER = new DataHandler(7);
    public static final DataHandler USE_STANDARD_RATIO = new DataHandler(8);
    public static final DataHandler SPEED_LABEL = new DataHandler(9);
    public static final DataHandler CODEC_OF = new DataHandler(10);
    public static final DataHandler IGNORE_SIGNAL = new DataHandler(11);
    public static final DataHandler IGNORE_SCHEDULE_RESULT = new DataHandler(12);

    public final int kind;

    @Override
    public final Object apply(Object object) {
        // STREAM_VALUE (2) relies on the default branch; every other unlisted kind lands there too
        // and must be given an AudioStream.
        switch (this.kind) {
            case 0:
                return ((SqlDatabase)object).getPageSize();
            case 1:
                return ((SqlStatement)object).executeInsert();
            case 3: {
                Cursor cursor = (Cursor)object;
                PayloadEncoding encoding = EventStore.ENCODING;
                ArrayList list = new ArrayList<>();
                // Columns are read by position, so the query behind this cursor must select id,
                // backend name, priority and extras in that order; column 0 is never read.
                while (cursor.moveToNext()) {
                    EventContext.Builder builder = EventContext.builder();
                    builder.setBackendName(cursor.getString(1));
                    // The stored integer priority is mapped back to a DeliveryPriority through
                    // PriorityMapping.
                    DeliveryPriority priority = PriorityMapping.valueOf(cursor.getInt(2));
                    AutoEventContext.Builder contextBuilder = (AutoEventContext.Builder)builder;
                    contextBuilder.priority = priority;
                    String string = cursor.getString(3);
                    // Extras are stored as Base64 text decoded with DEFAULT flags; a null column
                    // gives null extras, not an empty array.
                    contextBuilder.extras = string == null ? null : Base64.decode(string, 0);
                    list.add(contextBuilder.build());
                }
                return list;
            }
            case 4: {
                // Concatenates the blobs of all rows into one array
                Cursor cursor = (Cursor)object;
                PayloadEncoding encoding = EventStore.ENCODING;
                ArrayList list = new ArrayList<>();
                // n totals the blob lengths in the first pass so the result can be allocated once
                // at exact size; a cursor with no rows yields an empty array.
                int n = 0;
                while (cursor.moveToNext()) {
                    byte[] dst = cursor.getBlob(0);
                    list.add(dst);
                    n += dst.length;
                }
                byte[] result = new byte[n];
                int n3 = 0;
                for (int i = 0; i < list.size(); ++i) {
                    byte[] src = (byte[])list.get(i);
                    // Each blob is copied at the running offset, e.g. blobs of 3 and 5 bytes give
                    // an 8-byte result with the second starting at offset 3.
                    System.arraycopy(src, 0, result, n3, src.length);
                    n3 += src.length;
                }
                return result;
            }
            case 8: {
                DeviceConfig cfg = (DeviceConfig)object;
                VideoRatioCalculator ratio = VideoRatioCalculator.INSTANCE;
                Objects.requireNonNull(cfg);
                // Replaces the ratio with the shared VideoRatioCalculator instance and returns the
                // same config object.
                cfg.ratio = ratio;
                return cfg;
            }
            case 9:
                // When Bits.hasFlag reports flag 2 in flags the label is "ISLOW", otherwise
                // "IFAST".
                return Bits.hasFlag(((DeviceConfig)object).flags, 2) ? "ISLOW" : "IFAST";
            case 10:
                return ((DeviceConfig)object).codec;
            default:
                return StreamUtils.toValue((AudioStream)object);
        }
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // Kind 6 delegates to parseEntry; every other kind, including BINARY_IMAGE_PARSER, reads a
        // binary-image object field by field.
        switch (this.kind) {
            case 6:
                return ReportJsonParser.parseEntry(jsonReader);
            default: {
                DataEncoder encoder = ReportJsonParser.ENCODER;
                BinaryImage.Builder builder = new BinaryImage.Builder();
                jsonReader.beginObject();
                // Unknown field names are skipped with skipValue, so extra keys do not stop
                // parsing; fields missing from the object stay at the builder's defaults for
                // build() to handle.
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    Objects.requireNonNull(name);
                    switch (name) {
                        case "name": {
                            String string = jsonReader.nextString();
                            Objects.requireNonNull(string, "Null name");
                            builder.name = string;
                            continue;
                        }
                        case "size":
                            builder.size = jsonReader.nextLong();
                            continue;
                        case "uuid": {
                            // uuid arrives as Base64 decoded with NO_WRAP and is turned back into
                            // text as UTF-8.
                            byte[] bytes = Base64.decode(jsonReader.nextString(), 2);
                            builder.uuid = new String(bytes, CrashReport.UTF_8);
                            continue;
                        }
                        case "baseAddress":
                            builder.baseAddress = jsonReader.nextLong();
                            continue;
                        default:
                            jsonReader.skipValue();
                            continue;
                    }
                }
                jsonReader.endObject();
                return builder.build();
            }
        }
    }

    @Override
    public final String extract(Object object) {
        Context context = (Context)object;
        int sdk = Build.VERSION.SDK_INT;
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television"))
            return "tv";
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch"))
            return "watch";
        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive"))
            return "auto";
        // The embedded check runs only on API 26 and above; older devices and devices with none of
        // these features get the empty string.
        if (sdk >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded"))
            return "embedded";
        return "";
    }

    public DataHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onError(Object object) {
        Signal signal = (Signal)object;
    }

    @Override
    public final void onScheduled(Exception ex) {}
}
