// Stand-in for the IDE platform's SimpleModificationTracker: a modification count changed by hand.
package com.intellij.openapi.util

import java.util.concurrent.atomic.AtomicLong

open class SimpleModificationTracker : ModificationTracker {
  private val count = AtomicLong()

  override val modificationCount: Long get() = count.get()

  fun incModificationCount() {
    count.incrementAndGet()
  }
}
