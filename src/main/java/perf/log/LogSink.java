package perf.log;

/**
 * Sink with no behaviour; its constructor keeps nothing, and PerfLogger creates the shared
 * instance lazily.
 */
public class LogSink {

  public static LogSink instance;

  public static LogSink defaultInstance;

  public LogSink(int i) {}
}
