// Stand-in for the IDE platform's Condition: a test of a value.
package com.intellij.openapi.util

fun interface Condition<T> {
  fun value(t: T): Boolean
}
