/*
 * Sets up an incrementalized update: init receives a closure built from the shared analysis, then
 * loop receives UpdateLoop.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

internal class CallsAnalysisUpdateClosure2x2(val analysis: CallsAnalysis) : (IncrementalizeBuilder) -> Unit {
  override fun invoke(incrementalize: IncrementalizeBuilder) {
    incrementalize.init(CallsAnalysisUpdateClosure2x2x1(analysis))
    incrementalize.loop(UpdateLoop)
  }
}
