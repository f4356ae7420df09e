/*
 * Prefixes a parameter name with auto, so x becomes "auto x".
 */
package com.jetbrains.cidr.lang.dfa.devtools

internal object CppSummaryPrinterPrintSummaryClosure6 : (String) -> CharSequence {
  override fun invoke(p: String): CharSequence {
    return "auto $p"
  }
}
