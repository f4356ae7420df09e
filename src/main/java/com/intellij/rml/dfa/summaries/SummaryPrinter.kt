package com.intellij.rml.dfa.summaries

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.atttributes.Attribute

/** Shows the global tuples and each function's summary in the language analysed (developers' mode). */
interface SummaryPrinter<I : SummaryInfo> {
  fun printGlobals(globalProvider: RMLInstancesProvider): I

  fun printSummary(function: Attribute, globalProvider: RMLInstancesProvider, summaryProvider: RMLInstancesProvider): I
}
