// Stand-in for the IDE platform's DataSink: collects the data a component gives to actions.
package com.intellij.openapi.actionSystem

class DataSink {
  private val data = HashMap<String, Any?>()

  operator fun <T> set(key: DataKey<T>, value: T?) {
    data[key.name] = value
  }

  fun asDataContext(): DataContext = DataContext { data[it] }
}
