// Stand-in for the IDE platform's CachedValueProvider: computes a cached value with the dependencies it stays valid for.
package com.intellij.psi.util

fun interface CachedValueProvider<T> {
  fun compute(): Result<T>?

  /** [value] stays valid while each [dependencies] item (a ModificationTracker) keeps its modification count. */
  class Result<T>(val value: T, vararg val dependencies: Any) {
    companion object {
      @JvmStatic
      fun <T> create(value: T, vararg dependencies: Any): Result<T> = Result(value, *dependencies)
    }
  }
}
