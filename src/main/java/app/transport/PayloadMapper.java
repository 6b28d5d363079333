/*
 * Packs many small callbacks into one class, choosing what each interface method does from the
 * kind fixed at construction, with the public constants as shared instances. apply reads database
 * metadata and turns event-store cursors into counts, delivery contexts or one joined byte array.
 * It also serializes crash reports to JSON bytes and reads or updates DeviceConfig fields.
 * readJson builds the file and binary image entries of a report, and extract reads the app's
 * minimum SDK or its installer. createTask, onSubscribe and onEvent do nothing with their input,
 * and test negates a Boolean whatever the kind.
 */
package app.transport;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;
import android.util.JsonReader;

import com.google.firebase.FirebaseCommonRegistrar;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Objects;

import app.camera.settings.DeviceConfig;
import app.camera.settings.SensorAspectRatio;
import app.utils.MiscUtilsKt;
import delivery.DeliveryContext;
import delivery.DeliveryContextImpl;
import function.Mapper;
import functional.Mapping;
import holder.Holder;
import inject.ComponentProvider;
import inject.LazyComponent;
import lut.ColorLut;
import persistence.EventStore;
import platforminfo.LibraryVersion;
import priority.PriorityCodes;
import reactive.Condition;
import reactive.Consumer;
import reactive.Transform;
import report.BinaryImage;
import report.CrashReport;
import report.FileEntry;
import reportjson.ReportJsonParser;
import reportsend.ReportSender;
import runtime.Intrinsics;
import sqlite.Database;
import sqlite.Statement;
import tasks.TaskContinuation;
import tasks.TaskFactory;
import tasks.TaskResult;
import text.Strings;
import transportapi.PayloadTransformer;

public final class PayloadMapper implements Mapper, EventStore.Operation, LibraryVersion.Extractor, LazyComponent.Handler, ReportJsonParser.ValueParser, PayloadTransformer, TaskContinuation, Consumer, Transform, Mapping, Condition {
   public static final PayloadMapper FIFTEEN = new PayloadMapper(15);
   public static final PayloadMapper FIVE = new PayloadMapper(5);
   public static final PayloadMapper EIGHTEEN = new PayloadMapper(18);
   public static final PayloadMapper FOURTEEN = new PayloadMapper(14);
   public static final PayloadMapper NINE = new PayloadMapper(9);
   public static final PayloadMapper NINETEEN = new PayloadMapper(19);
   public static final PayloadMapper ONE = new PayloadMapper(1);
   public static final PayloadMapper SEVEN = new PayloadMapper(7);
   public static final PayloadMapper SEVENTEEN = new PayloadMapper(17);
   public static final PayloadMapper SIX = new PayloadMapper(6);
   public static final PayloadMapper SIXTEEN = new PayloadMapper(16);
   public static final PayloadMapper TEN = new PayloadMapper(10);
   public static final PayloadMapper THIRTEEN = new PayloadMapper(13);
   public static final PayloadMapper THREE = new PayloadMapper(3);
   public static final PayloadMapper TWELVE = new PayloadMapper(12);
   public static final PayloadMapper TWENTY = new PayloadMapper(20);
   public static final PayloadMapper TWENTY_FOUR = new PayloadMapper(24);
   public static final PayloadMapper TWENTY_ONE = new PayloadMapper(21);
   public static final PayloadMapper TWENTY_THREE = new PayloadMapper(23);
   public static final PayloadMapper TWENTY_TWO = new PayloadMapper(22);
   public static final PayloadMapper TWO = new PayloadMapper(2);
   public static final PayloadMapper ELEVEN = new PayloadMapper(11);
   public static final PayloadMapper EIGHT = new PayloadMapper(8);
   /**
    * Chooses the branch in apply, readJson and extract; kind 5 relies on the shared SEVEN instance
    * to map its rows.
    */
   public final int kind;

   public PayloadMapper(int kind) {
      this.kind = kind;
   }

   @Override
   public void onSubscribe(ComponentProvider provider) {
      // Nothing to do once the component is available.
   }

   @Override
   public TaskResult createTask(Object value) {
      switch(this.kind) {
      default:
         return TaskFactory.forResult((Object)null);
      }
   }

   @Override
   public Object apply(Object value) {
      // Kinds without a case here, such as 4, 9 to 15, 17, 18, 23 and 24, reach the default and
      // must be given a ColorLut.
      switch(this.kind) {
      case 0:
         return null;
      case 1:
         return ((Database)value).getPath();
      case 2:
         return ((Database)value).getAttachedDbs();
      case 3:
         return ((Statement)value).executeInsert();
      case 5:
         SQLiteDatabase database = (SQLiteDatabase)value;
         // Selects only the contexts referenced by at least one event, with DISTINCT removing
         // duplicates, and hands the cursor to SEVEN to build the list.
         return EventStore.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), SEVEN);
      case 6:
         Cursor countCursor = (Cursor)value;
         // Reads the first column of the first row as the count; an empty cursor gives 0 instead
         // of null, unlike DbMapper kind 7.
         if (countCursor.moveToNext()) {
            return countCursor.getLong(0);
         }

         return 0L;
      case 7:
         Cursor contextCursor = (Cursor)value;
         ArrayList contexts = new ArrayList();

         while(contextCursor.moveToNext()) {
            // Column 0, the id, is selected but never read; columns 1 to 3 give the backend name,
            // the priority code and the extras.
            DeliveryContext.Builder builder = DeliveryContext.builder();
            builder.setBackendName(contextCursor.getString(1));
            builder.setPriority(PriorityCodes.fromValue(contextCursor.getInt(2)));
            String encodedExtras = contextCursor.getString(3);
            byte[] extras;
            // A null extras column stays null rather than becoming an empty array; any other value
            // is Base64-decoded.
            if (encodedExtras == null) {
               extras = null;
            } else {
               extras = Base64.decode(encodedExtras, 0);
            }

            // The cast assumes DeliveryContext.builder returns the DeliveryContextImpl builder,
            // whose extras field is then set directly.
            DeliveryContextImpl.Builder contextBuilder = (DeliveryContextImpl.Builder)builder;
            contextBuilder.extras = extras;
            contexts.add(contextBuilder.build());
         }

         return contexts;
      case 8:
         Cursor blobCursor = (Cursor)value;
         ArrayList chunks = new ArrayList();
         // Works in two passes: first it sums the blob lengths, then it copies each blob in row
         // order. For example, blobs of 3 and 2 bytes give one 5-byte array, with the second blob
         // starting at offset 3. No rows give an empty array.
         int totalLength = 0;

         while(blobCursor.moveToNext()) {
            byte[] chunk = blobCursor.getBlob(0);
            chunks.add(chunk);
            totalLength += chunk.length;
         }

         byte[] joined = new byte[totalLength];
         int offset = 0;

         for(int index = 0; index < chunks.size(); ++index) {
            byte[] part = (byte[])chunks.get(index);
            System.arraycopy(part, 0, joined, offset, part.length);
            offset += part.length;
         }

         return joined;
      case 16:
         CrashReport report = (CrashReport)value;
         // Serializes the report with the shared JSON transform and encodes the resulting text as
         // UTF-8.
         return ReportSender.JSON_TRANSFORM.reportToJson(report).getBytes(Charset.forName("UTF-8"));
      case 19:
         DeviceConfig formatConfig = (DeviceConfig)value;
         Intrinsics.checkNotNullParameter(formatConfig, "t");
         return formatConfig.formatCode;
      case 20:
         DeviceConfig filterConfig = (DeviceConfig)value;
         Intrinsics.checkNotNullParameter(filterConfig, "it");
         // Replaces the filter in place with the shared SensorAspectRatio instance and returns the
         // same config object.
         filterConfig.filter = SensorAspectRatio.INSTANCE;
         return filterConfig;
      case 21:
         DeviceConfig modeConfig = (DeviceConfig)value;
         Intrinsics.checkNotNullParameter(modeConfig, "config");
         String processing;
         // Tests mode for the value 1, the same value DbMapper's default kind ORs into mode; a
         // present flag gives "SW" and an absent one gives "HW".
         if (MiscUtilsKt.hasFlag(modeConfig.mode, 1)) {
            processing = "SW";
         } else {
            processing = "HW";
         }

         return processing;
      case 22:
         // Non-numeric text throws NumberFormatException, and so does a null string.
         return Integer.parseInt((String)value);
      default:
         ColorLut lut = (ColorLut)value;
         Intrinsics.checkNotNullParameter(lut, "it");
         // Wraps the lookup table in a new Holder on each call.
         return new Holder<>(lut);
      }
   }

   @Override
   public Object readJson(JsonReader reader) throws IOException {
      // Kind 12 delegates to the shared parser, kinds 13 and 14 are parsed by hand, and every
      // other kind parses a frame, including FIFTEEN, which is used for frame arrays.
      switch(this.kind) {
      case 12:
         return ReportJsonParser.parseEntry(reader);
      case 13:
         reader.beginObject();
         String filename = null;
         byte[] contents = null;

         while(reader.hasNext()) {
            switch(reader.nextName()) {
            case "filename":
               filename = reader.nextString();
               Objects.requireNonNull(filename, "Null filename");
               break;
            case "contents":
               // Contents arrive as Base64 text and are stored decoded.
               contents = Base64.decode(reader.nextString(), 2);
               Objects.requireNonNull(contents, "Null contents");
               break;
            default:
               reader.skipValue();
            }
         }

         reader.endObject();
         // Missing names are appended in the order filename, then contents; with both absent, the
         // message is "Missing required properties: filename contents".
         String missingFile = "";
         if (filename == null) {
            missingFile = " filename";
         }

         if (contents == null) {
            missingFile = Strings.concat(missingFile, " contents");
         }

         if (!missingFile.isEmpty()) {
            throw new IllegalStateException(Strings.concat("Missing required properties:", missingFile));
         }

         return new FileEntry(filename, contents, null);
      case 14:
         reader.beginObject();
         Long baseAddress = null;
         Long size = null;
         String name = null;
         String uuid = null;

         while(reader.hasNext()) {
            switch(JsonNames.nextNameRequired(reader)) {
            case "name":
               name = reader.nextString();
               Objects.requireNonNull(name, "Null name");
               break;
            case "size":
               size = reader.nextLong();
               break;
            case "uuid":
               // The uuid is optional: it is Base64-decoded, and the bytes are read as text with
               // CrashReport.CHARSET.
               byte[] uuidBytes = Base64.decode(reader.nextString(), 2);
               uuid = new String(uuidBytes, CrashReport.CHARSET);
               break;
            case "baseAddress":
               baseAddress = reader.nextLong();
               break;
            default:
               reader.skipValue();
            }
         }

         reader.endObject();
         // Only baseAddress, size and name are required; if size alone is missing, the message is
         // "Missing required properties: size".
         String missingImage = "";
         if (baseAddress == null) {
            missingImage = " baseAddress";
         }

         if (size == null) {
            missingImage = Strings.concat(missingImage, " size");
         }

         if (name == null) {
            missingImage = Strings.concat(missingImage, " name");
         }

         if (!missingImage.isEmpty()) {
            throw new IllegalStateException(Strings.concat("Missing required properties:", missingImage));
         }

         // The uuid may still be null here, and the last argument is always null.
         return new BinaryImage(baseAddress, size, name, uuid, null);
      default:
         return ReportJsonParser.parseFrame(reader);
      }
   }

   @Override
   public String extract(Object value) {
      switch(this.kind) {
      case 9:
         ApplicationInfo applicationInfo = ((Context)value).getApplicationInfo();
         // Returns the minimum SDK as text only on SDK 24 or later with ApplicationInfo present;
         // otherwise it returns an empty string.
         return applicationInfo != null && Build.VERSION.SDK_INT >= 24 ? String.valueOf(applicationInfo.minSdkVersion) : "";
      default:
         Context context = (Context)value;
         PackageManager packageManager = context.getPackageManager();
         // An installer name, when present, passes through FirebaseCommonRegistrar.a before it is
         // returned; no installer gives an empty string.
         String installer = packageManager.getInstallerPackageName(context.getPackageName());
         if (installer != null) {
            installer = FirebaseCommonRegistrar.a(installer);
         } else {
            installer = "";
         }

         return installer;
      }
   }

   @Override
   public void onEvent(Object value) {
      // Events are ignored.
   }

   @Override
   public boolean test(Object value) {
      // Returns the negation for every kind, so false becomes true and true becomes false; a null
      // input fails the check with the parameter name result.
      Boolean result = (Boolean)value;
      Intrinsics.checkNotNullParameter(result, "result");
      return !result;
   }
}
