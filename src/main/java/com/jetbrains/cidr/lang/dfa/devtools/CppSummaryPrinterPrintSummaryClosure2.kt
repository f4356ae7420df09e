/*
 * Maps an argument name to the substituted text of its values. A name missing from args makes the
 * !! throw.
 */
package com.jetbrains.cidr.lang.dfa.devtools

internal class CppSummaryPrinterPrintSummaryClosure2(
  private val info: CppSummaryInfo,
  private val args: Map<String, List<String>>
) : (String) -> CharSequence {
  override fun invoke(it: String): CharSequence {
    return info.substitutePlaceholders(args[it]!!)
  }
}
