/*
 * Process-wide logger that writes to the Android log under one fixed tag, but only while enabled
 * is true; otherwise every method returns at once. getInstance creates the single instance lazily,
 * using double-checked locking on the volatile field. The constructor likewise creates the shared
 * LogSink on first use, under a lock on the LogSink class.
 */
package perf.log;

import android.util.Log;

import java.util.Locale;
import java.util.Objects;

public class PerfLogger {

  private static final String TAG = "FirebasePerformance";
  public static volatile PerfLogger instance;

  /**
   * Starts false, so nothing is logged until a caller sets it to true.
   */
  public boolean enabled = false;
  public final LogSink sink;

  public PerfLogger() {
    LogSink logSink;
    synchronized (LogSink.class) {
      if (LogSink.instance == null) {
        LogSink.instance = new LogSink(0);
      }
      logSink = LogSink.instance;
    }
    sink = logSink;
  }

  public static PerfLogger getInstance() {
    if (instance == null) {
      synchronized (PerfLogger.class) {
        if (instance == null) {
          instance = new PerfLogger();
        }
      }
    }
    return instance;
  }

  // Verbose messages are not written to the log.
  public void verbose(String message) {
    if (!enabled) return;
    Objects.requireNonNull(sink);
  }

  public void error(String message, Object... args) {
    if (!enabled) return;
    // Formatting uses Locale.ENGLISH, so output does not depend on the device locale: %.1f of 1.5
    // gives "1.5" rather than "1,5".
    String formatted = String.format(Locale.ENGLISH, message, args);
    Objects.requireNonNull(sink);
    Log.e(TAG, formatted);
  }

  public void info(String message) {
    if (!enabled) return;
    Objects.requireNonNull(sink);
    Log.i(TAG, message);
  }

  public void info(String message, Object... args) {
    if (!enabled) return;
    String formatted = String.format(Locale.ENGLISH, message, args);
    Objects.requireNonNull(sink);
    Log.i(TAG, formatted);
  }

  public void warn(String message) {
    if (!enabled) return;
    Objects.requireNonNull(sink);
    Log.w(TAG, message);
  }

  public void warn(String message, Object... args) {
    if (!enabled) return;
    String formatted = String.format(Locale.ENGLISH, message, args);
    Objects.requireNonNull(sink);
    Log.w(TAG, formatted);
  }
}
