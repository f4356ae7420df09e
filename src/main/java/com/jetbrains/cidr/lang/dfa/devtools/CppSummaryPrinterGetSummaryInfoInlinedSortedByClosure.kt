/*
 * Orders rows by the number of the placeholder in their third column, so placeholder$2 comes
 * before placeholder$10.
 */
package com.jetbrains.cidr.lang.dfa.devtools

import java.util.Comparator

class CppSummaryPrinterGetSummaryInfoInlinedSortedByClosure(private val summaryInfo: CppSummaryInfo) : Comparator<List<String>> {
  override fun compare(a: List<String>, b: List<String>): Int {
    // A third column that is not a placeholder makes the !! throw.
    val a1 = summaryInfo.placeholderNumber(a[2])!!
    val a2 = summaryInfo.placeholderNumber(b[2])!!

    return compareValues(a1, a2)
  }
}
