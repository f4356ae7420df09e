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
}
