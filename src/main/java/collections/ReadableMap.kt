/*
 * Map type with its own getValue, which getValueOf calls instead of its own check.
 */
package collections

interface ReadableMap<K, out V> : Map<K, V> {
  fun getValue(key: K): V
}
