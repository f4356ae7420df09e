/*
 * Compares strings by length only, so "ab" and "cd" count as equal.
 */
package com.jetbrains.cidr.lang.dfa.devtools

import java.util.Comparator

class CppSummaryPrinterPrintSummaryInlinedSortedByClosure : Comparator<String> {
  override fun compare(a: String, b: String): Int {
    return compareValues(a.length, b.length)
  }
}
