// Stand-in for the IDE platform's CachedValueImpl: keeps the provider's value until a dependency's modification count changes.
package com.intellij.util

import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider

open class CachedValueImpl<T>(private val provider: CachedValueProvider<T>) : CachedValue<T>, ModificationTracker {
  private var result: CachedValueProvider.Result<T>? = null
  private var stamps = emptyList<Long>()
  private var computations = 0L

  /** Changes each time the value is computed anew, so that values depending on this one follow it. */
  override val modificationCount: Long get() = computations

  override val value: T
    @Synchronized get() {
      val cached = result
      if (cached != null && cached.dependencies.map(::stamp) == stamps) return cached.value
      val computed = provider.compute() ?: throw IllegalStateException("no value computed")
      stamps = computed.dependencies.map(::stamp)
      result = computed
      computations++
      return computed.value
    }

  @Synchronized
  fun clear() {
    result = null
  }

  private fun stamp(dependency: Any): Long = (dependency as? ModificationTracker)?.modificationCount ?: 0
}
