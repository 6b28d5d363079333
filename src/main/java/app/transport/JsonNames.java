/*
 * Reads the next property name from a JSON object and throws NullPointerException if the reader
 * yields null.
 */
package app.transport;

import android.util.JsonReader;

import java.io.IOException;
import java.util.Objects;

public final class JsonNames {
   public static String nextNameRequired(JsonReader reader) throws IOException {
      return Objects.requireNonNull(reader.nextName());
   }
}
