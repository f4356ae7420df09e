// Stand-in for the IDE platform's Computable: a computation yielding a value.
package com.intellij.openapi.application

fun interface Computable<T> {
  fun compute(): T
}
