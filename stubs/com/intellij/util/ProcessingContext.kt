// Stand-in for the IDE platform's ProcessingContext: values shared by the steps of one completion, by key.
package com.intellij.util

class ProcessingContext {
  private val map = HashMap<Any, Any?>()

  fun get(key: Any): Any? = map[key]

  fun put(key: Any, value: Any?) {
    map[key] = value
  }
}
