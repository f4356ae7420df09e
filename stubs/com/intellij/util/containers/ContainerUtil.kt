// Stand-in for the IDE platform's ContainerUtil (the members the plug-in calls).
package com.intellij.util.containers

import com.intellij.openapi.util.Pair

object ContainerUtil {
  @JvmStatic
  fun <K, V> newHashMap(pair: Pair<K, V>): HashMap<K, V> = hashMapOf(pair.first to pair.second)

  @JvmStatic
  fun <T> newArrayList(vararg elements: T): ArrayList<T> = arrayListOf(*elements)
}
