/*
 * Supplies an incrementalize step as a function object whose loop body assigns valueUsed from the
 * expression held in CppPreludeAnalysisProgramClosure2x22x1x1, a singleton reused on each call.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.valueUsed
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

// Recomputes valueUsed in a loop of the incrementalized block.
internal object CppPreludeAnalysisProgramClosure2x22 : Function1<IncrementalizeBuilder, Unit> {
  override operator fun invoke(incrementalize: IncrementalizeBuilder) {
    incrementalize.loop {
      assign(valueUsed, CppPreludeAnalysisProgramClosure2x22x1x1)
    }
  }
}
