// Stand-in for the IDE platform's CachedValue: a value computed again once its dependencies change.
package com.intellij.psi.util

interface CachedValue<T> {
  val value: T
}
