package com.intellij.rml.dfa.summaries

import com.intellij.rml.dfa.utils.MetaInfo

/** A function's summary as a printer shows it: its [code] and what it says about the function. */
interface SummaryInfo {
  val code: String

  fun getFunctionInfo(): List<MetaInfo>
}
