/*
 * Builds one incrementalization loop step for heap points-to facts across jumps: helper closures
 * unite into and then assign incomingHeapPT, unite into outgoingHeapPT, and both relations are
 * folded into their cumulative counterparts.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

internal class FieldsAnalysisIterateHeapPTOverJumpsClosure2x1(private val analysis: FieldsAnalysis) : (IncrementalizeBuilder) -> Unit {
  override fun invoke(incrementalize: IncrementalizeBuilder) {
    incrementalize.loop {
      unite(incomingHeapPT, FieldsAnalysisIterateHeapPTOverJumpsClosure2x1x1x1(analysis))
      assign(incomingHeapPT, FieldsAnalysisIterateHeapPTOverJumpsClosure2x1x1x2(analysis))
      unite(outgoingHeapPT, FieldsAnalysisIterateHeapPTOverJumpsClosure2x1x1x3(analysis))
      // These unions come after the per-step updates, so each pass adds the freshly computed facts
      // to the cumulative relations.
      unite(incomingHeapPTCumulative) { s, k, c1, f, c2 -> incomingHeapPT(s, k, c1, f, c2) }
      unite(analysis.OutgoingHeapPTCumulative) { s, k, c1, f, c2 -> outgoingHeapPT(s, k, c1, f, c2) }
    }
  }
}
