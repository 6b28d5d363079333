/*
 * Lazily computes a wrapped provider's value once and caches it for every later get, on any
 * thread.
 */
package app.scoped;

import inject.Provider;

public final class ScopedProvider<T> implements Provider<T> {

  /**
   * Sentinel distinct from every possible result, null included, so a null result is cached too.
   */
  public static final Object UNSET = new Object();

  public volatile Provider<T> provider;
  public volatile Object value = UNSET;

  public ScopedProvider(Provider<T> provider) {
    this.provider = provider;
  }

  // Double-checked locking: the wrapped provider is invoked at most once.
  @Override
  public final T get() {
    Object v = value;
    if (v == UNSET) {
      synchronized (this) {
        v = value;
        if (v == UNSET) {
          // If provider.get() throws, value stays UNSET and the provider is kept, so a later call
          // retries.
          v = provider.get();
          checkSameResult(value, v);
          value = v;
          // Releases the provider once its value is stored.
          provider = null;
        }
      }
    }
    return (T) v;
  }

  public static Object checkSameResult(Object preInit, Object postInit) {
    if (preInit != UNSET && preInit != postInit) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + preInit
              + " & "
              + postInit
              + ". This is likely due to a circular dependency.");
    }
    return postInit;
  }
}
