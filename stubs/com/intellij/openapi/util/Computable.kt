// Stand-in for the IDE platform's Computable: a computation of a value.
package com.intellij.openapi.util

fun interface Computable<T> {
  fun compute(): T
}
