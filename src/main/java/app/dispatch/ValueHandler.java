/*
 * Another kind-coded callback bundle: the kind given to each shared instance selects what apply,
 * read, extract, format2 and toTask do. apply answers event-store queries over databases,
 * statements and cursors, serializes protobuf-lite messages, labels processing modes and converts
 * strings and streams. read builds report file and thread records from JSON. LOAD_CONTEXTS feeds
 * its query to DataHandler.READ_CONTEXTS, so the column order of that query and the positions that
 * reader uses must stay in step.
 */
package app.dispatch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.JsonReader;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import app.camera.settings.DeviceConfig;
import arch.Converter;
import collections.ListUtils;
import components.VersionComponent;
import crashreport.ReportJsonParser;
import encoders.DataEncoder;
import eventstore.EventStore;
import lang.Done;
import mapping.ValueMapper;
import media.AudioStream;
import media.Bits;
import pl.seltavan.visuals.AdjustSlider;
import presets.PresetRegistry;
import proto.LiteMessage;
import reactive.Observer;
import report.FixedList;
import report.ReportFile;
import report.ThreadRecord;
import settings.CachedSettings;
import sqlite.SqlDatabase;
import sqlite.SqlStatement;
import streams.StreamUtils;
import tasks.PendingResult;
import tasks.TaskContinuation;
import tasks.TaskUtils;
import transport.PayloadEncoding;
import transport.PayloadTransformer;

public final class ValueHandler implements Converter, EventStore.Operation, VersionComponent.Extractor, ReportJsonParser.ObjectParser, PayloadTransformer, TaskContinuation, Observer, ValueMapper, AdjustSlider.ValueFormatter {
    public static final ValueHandler GET_PATH = new ValueHandler(0);
    public static final ValueHandler EXECUTE_UPDATE_DELETE = new ValueHandler(1);
    public static final ValueHandler LOAD_CONTEXTS = new ValueHandler(2);
    public static final ValueHandler FIRST_LONG = new ValueHandler(3);
    public static final ValueHandler HAS_ROWS = new ValueHandler(4);
    public static final ValueHandler MOVE_TO_NEXT = new ValueHandler(5);
    public static final ValueHandler FIRST_LONG_OR_NULL = new ValueHandler(6);
    public static final ValueHandler VERSION_EXTRACTOR = new ValueHandler(7);
    public static final ValueHandler FILE_PARSER = new ValueHandler(8);
    public static final ValueHandler THREAD_PARSER = new ValueHandler(9);
    public static final ValueHandler FRAME_PARSER = new ValueHandler(10);
    public static final ValueHandler TO_BYTE_ARRAY = new ValueHandler(11);
    public static final ValueHandler COMPLETED_TASK = new ValueHandler(12);
    public static final ValueHandler PROCESSING_LABEL = new ValueHandler(13);
    public static final ValueHandler PARSE_INT = new ValueHandler(14);
    public static final ValueHandler STREAM_VALUE = new ValueHandler(15);
    public static final ValueHandler APPEND_TO_BUILT_IN = new ValueHandler(16);
    public static final ValueHandler TO_STREAM_VALUE = new ValueHandler(17);
    public static final ValueHandler TO_DONE = new ValueHandler(18);
    public static final ValueHandler NUMBER_FORMATTER = new ValueHandler(19);

    public final int kind;

    public ValueHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object object) {
        int currentKind = kind;
        boolean truthy = true;
        // Unlisted kinds (7 to 10, 12, 15, 19) reach default and must be given an AudioStream.
        switch (currentKind) {
            case 0:
                return ((SqlDatabase)object).getPath();
            case 1:
                return ((SqlStatement)object).executeUpdateDelete();
            case 2: {
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase)object;
                PayloadEncoding encoding = EventStore.ENCODING;
                // The join keeps only contexts that have at least one event and distinct removes
                // repeats; the selected columns match the positions DataHandler.READ_CONTEXTS
                // reads, and the cursor and that reader are passed together to
                // EventStore.tryWithCursor.
                return (List)EventStore.tryWithCursor(sQLiteDatabase.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        new String[0]), DataHandler.READ_CONTEXTS);
            }
            case 3: {
                Cursor cursor = (Cursor)object;
                PayloadEncoding encoding = EventStore.ENCODING;
                // An empty cursor yields 0 here, whereas FIRST_LONG_OR_NULL (kind 6) yields null,
                // so the caller picks by whether "no row" must differ from zero.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
            }
            case 4: {
                Cursor cursor = (Cursor)object;
                PayloadEncoding encoding = EventStore.ENCODING;
                // True when the cursor reports at least one row; the cursor position does not
                // move.
                return cursor.getCount() <= 0 ? false : truthy;
            }
            case 5:
                // Advances the cursor once and reports whether a row is now current.
                return ((Cursor)object).moveToNext();
            case 6: {
                Cursor cursor = (Cursor)object;
                PayloadEncoding encoding = EventStore.ENCODING;
                return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
            }
            case 11: {
                LiteMessage message = (LiteMessage)object;
                Objects.requireNonNull(message);
                try {
                    int dataCount = message.getSerializedSize();
                    // The output array is sized exactly from getSerializedSize, and a nonzero
                    // difference in the check below raises IllegalStateException instead of
                    // returning a partly filled array.
                    byte[] out = new byte[dataCount];
                    Logger logger = CodedOutputStream.f;
                    CodedOutputStream.b_2 outputStream = new CodedOutputStream.b_2(out, dataCount);
                    message.writeTo(outputStream);
                    if (outputStream.i - outputStream.j != 0) {
                        throw new IllegalStateException("Did not write as much data as expected.");
                    }
                    return out;
                }
                catch (IOException e) {
                    // An IOException from writing is rethrown unchecked, with a message naming the
                    // byte-array target.
                    throw new RuntimeException(message.serializingExceptionMessage("byte array"), e);
                }
            }
            case 13: {
                DeviceConfig cfg = (DeviceConfig)object;
                // Flag 1 clear gives "HW", flag 1 with flag 4 gives "LL", flag 1 alone gives "SW";
                // these are the names ProcessingModeUpdater takes back.
                return Bits.hasFlag(cfg.flags, 1) ? (Bits.hasFlag(cfg.flags, 4) ? "LL" : "SW") : "HW";
            }
            case 14:
                // Non-numeric text throws NumberFormatException; the result is boxed as Integer.
                return Integer.parseInt((String)object);
            case 16: {
                List list = (List)object;
                PresetRegistry.Companion companion = PresetRegistry.Companion;
                List builtIn = PresetRegistry.BUILT_IN;
                // Combines the built-in preset list with the given list through ListUtils.plus,
                // built-in entries passed first.
                return ListUtils.plus(builtIn, list);
            }
            case 17:
                return StreamUtils.toValue((AudioStream)object);
            case 18: {
                AudioStream stream = (AudioStream)object;
                // The stream is discarded and completion is signalled with Done.INSTANCE.
                return Done.INSTANCE;
            }
            default:
                return StreamUtils.toValue((AudioStream)object);
        }
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // Kind 8 reads a report file, 9 a thread record, and every other kind a single frame.
        switch (kind) {
            case 8: {
                DataEncoder encoder = ReportJsonParser.ENCODER;
                ReportFile.Builder builder = new ReportFile.Builder();
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    Objects.requireNonNull(name);
                    if (!name.equals("filename")) {
                        if (!name.equals("contents")) {
                            jsonReader.skipValue();
                            continue;
                        }
                        // contents arrive as NO_WRAP Base64 and are stored as raw bytes; filename
                        // is stored as given; other keys are skipped.
                        builder.setContents(Base64.decode(jsonReader.nextString(), 2));
                        continue;
                    }
                    builder.setFilename(jsonReader.nextString());
                }
                jsonReader.endObject();
                return builder.build();
            }
            case 9: {
                DataEncoder encoder = ReportJsonParser.ENCODER;
                ThreadRecord.Builder builder = new ThreadRecord.Builder();
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    Objects.requireNonNull(name);
                    switch (name) {
                        case "frames": {
                            // frames is a JSON array parsed frame by frame in order and wrapped in
                            // a FixedList; an empty array gives an empty list.
                            ArrayList arrayList = new ArrayList<>();
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                arrayList.add(ReportJsonParser.parseFrame(jsonReader));
                            }
                            jsonReader.endArray();
                            builder.frames = new FixedList<>(arrayList);
                            continue;
                        }
                        case "name": {
                            String string = jsonReader.nextString();
                            Objects.requireNonNull(string, "Null name");
                            builder.name = string;
                            continue;
                        }
                        case "importance": {
                            // importance must be a JSON number that fits an int, or nextInt
                            // throws.
                            builder.importance = jsonReader.nextInt();
                            continue;
                        }
                        default: {
                            jsonReader.skipValue();
                            continue;
                        }
                    }
                }
                jsonReader.endObject();
                return builder.build();
            }
            default:
                return ReportJsonParser.parseFrame(jsonReader);
        }
    }

    @Override
    public final String extract(Object object) {
        // Returns the text FirebaseCommonRegistrar.a derives from the context.
        return FirebaseCommonRegistrar.a((Context)object);
    }

    @Override
    public final CharSequence format2(int n) {
        // Formats the value as plain decimal text, e.g. 7 becomes "7".
        return String.valueOf(n);
    }

    @Override
    public final PendingResult toTask(Object object) {
        // The settings are not read; the continuation completes at once with a null result.
        CachedSettings settings = (CachedSettings)object;
        return TaskUtils.forResult(null);
    }
}
