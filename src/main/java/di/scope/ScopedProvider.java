package di.scope;

/** Double-Checked Locking (DCL) provider implementation. */
public final class ScopedProvider<T> implements x7.a_2<T> {

  /** Sentinel object for uninitialized instance field. {@code null} can be valid instance value. */
  public static final Object UNINITIALIZED = new Object();

  /**
   * Returns result unchanged unless a re-entrant call has already stored a different value, which
   * points to a dependency cycle.
   */
  public static Object checkRecursiveResult(Object instance, Object result) {
    boolean initialized = instance != UNINITIALIZED;
    // Validate result for possible re-entrant call during delegate evaluation.
    if (initialized && instance != result) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning"
              + " different results: "
              + instance
              + " & "
              + result
              + ". This is likely due to a circular dependency.");
    }
    return result;
  }

  public volatile Object instance = UNINITIALIZED;
  public volatile x7.a_2<T> delegate;

  public ScopedProvider(x7.a_2<T> delegate) {
    this.delegate = delegate;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    // Fast path: one volatile read with no lock. The lock is only taken until the first value is
    // stored.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // instance is read again because delegate.get() may have re-entered get() on this thread
          // and stored a value already.
          checkRecursiveResult(instance, result);
          instance = result;
          delegate = null; // Null out the reference to the delegate.
        }
      }
    }
    return (T) result;
  }
}
