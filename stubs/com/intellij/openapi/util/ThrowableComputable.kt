// Stand-in for the IDE platform's ThrowableComputable: a computation that may throw.
package com.intellij.openapi.util

fun interface ThrowableComputable<T, E : Throwable?> {
  @Throws(Throwable::class)
  fun compute(): T
}
