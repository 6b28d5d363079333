/*
 * Packs many unrelated single-method callbacks into one class. The int kind chosen at construction
 * selects which branch each interface method runs. The public constants are shared instances, one
 * for each kind from 0 to 21. apply covers database and cursor queries, open and lock timeout
 * errors, protobuf serialization, and DeviceConfig reads and updates; readJson builds report
 * pieces; extract reads app or device facts from a Context; test ignores kind. A kind with no case
 * in a method falls into that method's default, so each instance must be used through the
 * interface its kind is handled in.
 */
package app.transport;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.util.JsonReader;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.Objects;

import app.camera.settings.DeviceConfig;
import app.utils.MiscUtilsKt;
import function.Mapper;
import functional.Mapping;
import functional.Matcher;
import persistence.EventStore;
import pl.seltavan.jni.FrameDesc;
import platforminfo.LibraryVersion;
import proto.ProtoMessage;
import reactive.Transform;
import report.ReportList;
import report.ThreadInfo;
import reportjson.ReportJsonParser;
import runtime.Intrinsics;
import sqlite.Database;
import sqlite.Statement;
import text.Strings;
import transportapi.PayloadTransformer;
import transportapi.ScheduleCallback;

public final class DbMapper implements Mapper, ScheduleCallback, EventStore.Operation, LibraryVersion.Extractor, ReportJsonParser.ValueParser, PayloadTransformer, Transform, Mapping, Matcher {
   public static final DbMapper EIGHT = new DbMapper(8);
   public static final DbMapper EIGHTEEN = new DbMapper(18);
   public static final DbMapper ELEVEN = new DbMapper(11);
   public static final DbMapper FIFTEEN;
   public static final DbMapper FIVE;
   public static final DbMapper FOUR;
   public static final DbMapper FOURTEEN;
   public static final DbMapper NINE;
   public static final DbMapper NINETEEN;
   public static final DbMapper ONE;
   public static final DbMapper SEVEN;
   public static final DbMapper SEVENTEEN;
   public static final DbMapper SIX;
   public static final DbMapper SIXTEEN;
   public static final DbMapper TEN;
   public static final DbMapper THIRTEEN;
   public static final DbMapper THREE;
   public static final DbMapper TWELVE;
   public static final DbMapper TWENTY;
   public static final DbMapper TWENTY_ONE;
   public static final DbMapper TWO;
   public static final DbMapper ZERO;
   /**
    * Selects the branch in apply, readJson and extract; it is fixed for the life of the instance,
    * so instances with equal kind behave identically.
    */
   public final int kind;

   static {
      ZERO = new DbMapper(0);
      ONE = new DbMapper(1);
      TWO = new DbMapper(2);
      THREE = new DbMapper(3);
      FOUR = new DbMapper(4);
      FIVE = new DbMapper(5);
      SIX = new DbMapper(6);
      SEVEN = new DbMapper(7);
      NINE = new DbMapper(9);
      TEN = new DbMapper(10);
      TWELVE = new DbMapper(12);
      THIRTEEN = new DbMapper(13);
      FOURTEEN = new DbMapper(14);
      FIFTEEN = new DbMapper(15);
      SIXTEEN = new DbMapper(16);
      SEVENTEEN = new DbMapper(17);
      NINETEEN = new DbMapper(19);
      TWENTY = new DbMapper(20);
      TWENTY_ONE = new DbMapper(21);
   }

   public DbMapper(int kind) {
      this.kind = kind;
   }

   /**
    * Ignores the reported error for every kind.
    */
   @Override
   public void onSchedule(Exception error) {
   }

   @Override
   public Object apply(Object value) {
      // Kinds 3, 8 to 13 and 19 to 21 have no case here and reach the default, which casts to
      // DeviceConfig and throws ClassCastException for any other input.
      switch(this.kind) {
      case 0:
         return ((Database)value).isReadOnly();
      case 1:
         return ((Database)value).isDatabaseIntegrityOk();
      case 2:
         return ((Statement)value).executeUpdateDelete();
      // Kinds 4 and 5 never return: each wraps the given cause in a SynchronizationException, and
      // the message tells an open timeout apart from a lock timeout.
      case 4:
         Throwable openError = (Throwable)value;
         throw new SynchronizationException("Timed out while trying to open db.", openError);
      case 5:
         Throwable lockError = (Throwable)value;
         throw new SynchronizationException("Timed out while trying to acquire the lock.", lockError);
      // Advances once and reports whether a row was there, so an empty cursor gives false.
      case 6:
         return ((Cursor)value).moveToNext();
      case 7:
         Cursor idCursor = (Cursor)value;
         Object result;
         // Reads only the first row: a first column holding 42 yields Long 42, and an empty cursor
         // yields null rather than a default.
         if (!idCursor.moveToNext()) {
            result = null;
         } else {
            result = idCursor.getLong(0);
         }

         return result;
      case 14:
         ProtoMessage message = (ProtoMessage)value;
         Objects.requireNonNull(message);
         try {
            // The buffer is sized exactly from getSerializedSize, so a message reporting 10 bytes
            // gets a 10-byte array and a stream over offsets 0 to 10.
            int serializedSize = message.getSerializedSize();
            byte[] bytes = new byte[serializedSize];
            CodedOutputStream.b_2 output = new CodedOutputStream.b_2(bytes, 0, serializedSize);
            message.writeTo(output);
            // A non-zero g0() after writeTo is treated as a short write, per the exception
            // message, and raised instead of returning a partly filled array.
            if (output.g0() != 0) {
               throw new IllegalStateException("Did not write as much data as expected.");
            }

            return bytes;
         } catch (IOException e) {
            // An IOException from writeTo becomes an unchecked RuntimeException, with a message
            // built by the message itself for the target "byte array".
            throw new RuntimeException(message.serializingErrorMessage("byte array"), e);
         }
      case 15:
         DeviceConfig indexConfig = (DeviceConfig)value;
         Intrinsics.checkNotNullParameter(indexConfig, "t");
         // Returns the field as is; a null config fails the check above with the parameter name t.
         return indexConfig.streamIndex;
      case 16:
         DeviceConfig filterConfig = (DeviceConfig)value;
         Intrinsics.checkNotNullParameter(filterConfig, "it");
         // Turns the config's filter field into text through MiscUtilsKt.aspectRatioToString.
         return MiscUtilsKt.aspectRatioToString(filterConfig.filter);
      case 17:
         DeviceConfig modeConfig = (DeviceConfig)value;
         Intrinsics.checkNotNullParameter(modeConfig, "config");
         String dctMethod;
         // When hasFlag finds 2 in mode the result is "ISLOW"; otherwise, including a mode of 0,
         // it is "IFAST".
         if (MiscUtilsKt.hasFlag(modeConfig.mode, 2)) {
            dctMethod = "ISLOW";
         } else {
            dctMethod = "IFAST";
         }

         return dctMethod;
      case 18:
         Integer number = (Integer)value;
         // Unboxing a null Integer here throws NullPointerException before toString runs.
         return Integer.toString(number);
      default:
         DeviceConfig config = (DeviceConfig)value;
         Intrinsics.checkNotNullParameter(config, "config");
         // Mutates the caller's config in place by ORing 1 into mode and returns the same object.
         // For example, a mode of 4 becomes 5, and a mode that already has bit 1 set is unchanged.
         // PayloadMapper kind 21 tests mode for this same value 1.
         config.mode |= 1;
         return config;
      }
   }

   @Override
   public Object readJson(JsonReader reader) throws IOException {
      // Kinds 10 and 11 delegate to the shared parser, 12 builds a ThreadInfo by hand, and every
      // other kind parses a frame.
      switch(this.kind) {
      case 10:
         return ReportJsonParser.parseEntry(reader);
      case 11:
         return ReportJsonParser.parseRecord(reader);
      case 12:
         reader.beginObject();
         String name = null;
         Integer importance = null;
         ReportList frames = null;

         // Keys may come in any order and unknown keys are skipped; a repeated key keeps only its
         // last value.
         while(reader.hasNext()) {
            switch(JsonNames.nextNameRequired(reader)) {
            case "frames":
               // Each element of the frames array is read by PayloadMapper.FIFTEEN, whose readJson
               // falls to its default and parses a frame.
               frames = ReportJsonParser.parseArray(reader, PayloadMapper.FIFTEEN);
               break;
            case "name":
               name = reader.nextString();
               Objects.requireNonNull(name, "Null name");
               break;
            case "importance":
               importance = reader.nextInt();
               break;
            default:
               reader.skipValue();
            }
         }

         reader.endObject();
         // Gathers every absent required field before failing, in the order name, importance,
         // frames. With name and frames absent, the message is "Missing required properties: name
         // frames".
         String missing;
         if (name == null) {
            missing = " name";
         } else {
            missing = "";
         }

         if (importance == null) {
            missing = Strings.concat(missing, " importance");
         }

         if (frames == null) {
            missing = Strings.concat(missing, " frames");
         }

         if (!missing.isEmpty()) {
            throw new IllegalStateException(Strings.concat("Missing required properties:", missing));
         }

         // Reached only when all three required values are present; the last argument is always
         // null.
         return new ThreadInfo(name, importance, frames, null);
      default:
         return ReportJsonParser.parseFrame(reader);
      }
   }

   @Override
   public String extract(Object value) {
      switch(this.kind) {
      case 8:
         // Returns the app's target SDK as decimal text, or an empty string when there is no
         // ApplicationInfo.
         ApplicationInfo applicationInfo = ((Context)value).getApplicationInfo();
         return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
      default:
         Context context = (Context)value;
         int sdkInt = Build.VERSION.SDK_INT;
         PackageManager packageManager = context.getPackageManager();
         // The checks run in a fixed order and the first match wins, so a device declaring both
         // the television and watch features reports "tv".
         if (packageManager.hasSystemFeature("android.hardware.type.television")) {
            return "tv";
         } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            return "watch";
         } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            return "auto";
         } else if (sdkInt >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
            return "embedded";
         } else {
            return "";
         }
      }
   }

   @Override
   public boolean test(Object value) {
      // The same check runs for every kind: true only for a 640 by 480 frame, so 640 by 360 or 480
      // by 640 give false.
      FrameDesc frame = (FrameDesc)value;
      return frame.getWidth() == 640 && frame.getHeight() == 480;
   }
}
