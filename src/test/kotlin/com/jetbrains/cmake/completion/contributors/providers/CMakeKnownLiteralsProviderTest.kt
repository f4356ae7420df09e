/*
 * Checks CMakeKnownLiteralsProvider's static helpers: in unit-test mode every documented literal
 * is highlighted, known CMake variables and literals are reserved but user names aren't, and only
 * strings of digits and dots count as numeric.
 */
package com.jetbrains.cmake.completion.contributors.providers

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CMakeKnownLiteralsProviderTest {
  @Test
  fun `variables and documented literals are reserved in unit-test mode`() {
    assertTrue(CMakeKnownLiteralsProvider.highlightAllCMakeDocumented())
    assertTrue(CMakeKnownLiteralsProvider.isReserved("CMAKE_CXX_STANDARD"))
    assertTrue(CMakeKnownLiteralsProvider.isReserved("@ONLY"))
    assertFalse(CMakeKnownLiteralsProvider.isReserved("MY_OWN_VARIABLE"))
  }

  @Test
  fun `only digits and dots are numeric`() {
    assertTrue(CMakeKnownLiteralsProvider.isNumeric("3.14"))
    assertFalse(CMakeKnownLiteralsProvider.isNumeric("3.14a"))
    // Null is rejected, not an error.
    assertFalse(CMakeKnownLiteralsProvider.isNumeric(null))
  }
}
