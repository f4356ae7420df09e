/*
 * Checks that use returns its block's value and disposes the receiver after a normal block and
 * after one that throws, for two disposals in all.
 */
package com.jetbrains.cidr.lang.util

import com.intellij.openapi.Disposable
import org.junit.Assert.assertEquals
import org.junit.Test

class DisposableUtilTest {
  @Test
  fun `use disposes after its block, also when the block throws`() {
    var disposed = 0
    val disposable = Disposable { disposed++ }
    assertEquals(42, disposable.use { 42 })
    runCatching { disposable.use { throw IllegalStateException() } }
    assertEquals(2, disposed)
  }
}
