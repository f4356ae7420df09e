// Stand-in for the IDE platform's ContainerUtil (the members the plug-in calls).
package com.intellij.util.containers

import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.Pair
import com.intellij.util.Function

object ContainerUtil {
  @JvmStatic
  fun <K, V> newHashMap(pair: Pair<K, V>): HashMap<K, V> = hashMapOf(pair.first to pair.second)

  @JvmStatic
  fun <T> newArrayList(vararg elements: T): ArrayList<T> = arrayListOf(*elements)

  @JvmStatic
  fun <T> filter(collection: Collection<T>, condition: Condition<in T>): List<T> = collection.filter { condition.value(it) }

  @JvmStatic
  fun <T> sort(list: MutableList<T>, comparator: Comparator<in T>) = list.sortWith(comparator)

  @JvmStatic
  fun <T> exists(iterable: Iterable<T>, condition: Condition<in T>): Boolean = iterable.any { condition.value(it) }

  @JvmStatic
  fun <T> exists(array: Array<T>, condition: Condition<in T>): Boolean = array.any { condition.value(it) }

  @JvmStatic
  fun <T> and(array: Array<T>, condition: Condition<in T>): Boolean = array.all { condition.value(it) }

  @JvmStatic
  fun <T, V> map(iterable: Iterable<T>, mapping: Function<in T, out V>): List<V> = iterable.map { mapping.`fun`(it) }

  @JvmStatic
  fun <T, V> map(array: Array<T>, mapping: Function<in T, out V>): List<V> = array.map { mapping.`fun`(it) }

  @JvmStatic
  fun <T, V : Any> mapNotNull(iterable: Iterable<T>, mapping: Function<in T, out V?>): List<V> = iterable.mapNotNull { mapping.`fun`(it) }

  @JvmStatic
  fun <T> or(array: Array<T>, condition: Condition<in T>): Boolean = array.any { condition.value(it) }

  @JvmStatic
  fun <T> find(iterable: Iterable<T>, condition: Condition<in T>): T? = iterable.firstOrNull { condition.value(it) }

  @JvmStatic
  fun <T> indexOf(list: List<T>, condition: Condition<in T>): Int = list.indexOfFirst { condition.value(it) }

  @JvmStatic
  fun <T> removeAll(collection: MutableCollection<T>, vararg elements: T): Boolean = elements.fold(false) { removed, e -> collection.remove(e) || removed }

  @JvmStatic
  fun <T, K, V> map2Map(collection: Collection<T>, mapper: Function<in T, out Pair<K, V>>): Map<K, V> =
    collection.associate { mapper.`fun`(it).let { pair -> pair.first to pair.second } }

  @JvmStatic
  fun <T> isEmpty(collection: Collection<T>?): Boolean = collection.isNullOrEmpty()

  @JvmStatic
  fun <T> emptyList(): List<T> = kotlin.collections.emptyList()

  @JvmStatic
  fun <T> newConcurrentSet(): MutableSet<T> = java.util.concurrent.ConcurrentHashMap.newKeySet()

  /** A concurrent map (the platform's lets the garbage collector clear its values under memory pressure). */
  @JvmStatic
  fun <K : Any, V : Any> createConcurrentSoftMap(): java.util.concurrent.ConcurrentMap<K, V> = java.util.concurrent.ConcurrentHashMap()

  @JvmStatic
  fun isEmpty(map: Map<*, *>?): Boolean = map.isNullOrEmpty()
}
