// Stand-in for the IDE platform's Processor: takes items one by one, false stops.
package com.intellij.util

fun interface Processor<T> {
  fun process(t: T): Boolean
}
