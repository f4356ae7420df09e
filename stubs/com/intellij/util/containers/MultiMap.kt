// Stand-in for the IDE platform's MultiMap: each key (null too) maps to the values put under it, in the order they came.
package com.intellij.util.containers

open class MultiMap<K, V> {
  private val map = LinkedHashMap<K?, MutableList<V>>()

  fun putValue(key: K?, value: V) {
    map.getOrPut(key) { ArrayList() }.add(value)
  }

  /** Puts [values] under [key], in place of what it held. */
  fun put(key: K?, values: Collection<V>) {
    map[key] = ArrayList(values)
  }

  /** The values of [key]: empty if it has none. */
  operator fun get(key: K?): Collection<V> = map[key] ?: emptyList()

  fun values(): Collection<V> = map.values.flatten()

  @Suppress("UNCHECKED_CAST")
  fun keySet(): Set<K> = map.keys as Set<K>

  @Suppress("UNCHECKED_CAST")
  fun entrySet(): Set<Map.Entry<K, Collection<V>>> = map.entries as Set<Map.Entry<K, Collection<V>>>

  fun isEmpty(): Boolean = map.values.all { it.isEmpty() }
}
