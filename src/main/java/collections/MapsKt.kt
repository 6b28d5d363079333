/*
 * Strict map lookup that throws for absent keys, and copying of pairs into a caller-supplied
 * mutable map.
 */
package collections

import java.util.NoSuchElementException

@Suppress("UNCHECKED_CAST")
fun <K, V> Map<K, V>.getValueOf(key: K): V =
  if (this is ReadableMap<K, V>) {
    getValue(key)
  } else {
    val value = get(key)
    // A stored null still counts as present, so it is returned rather than thrown.
    if (value == null && !containsKey(key)) {
      throw NoSuchElementException("Key $key is missing in the map.")
    } else value as V
  }

fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMapTo(
  destination: M,
): M {
  for (p in this) {
    destination[p.first] = p.second
  }
  return destination
}
