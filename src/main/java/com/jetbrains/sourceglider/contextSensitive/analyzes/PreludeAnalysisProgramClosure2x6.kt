/*
 * Seeds hasReferences from GetReferenceExpressionWithLambda, then each loop pass rebuilds
 * hasReferences from its own previous value.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

// Propagates references along jumps.
internal class PreludeAnalysisProgramClosure2x6(private val analysis: PreludeAnalysis) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalize: IncrementalizeBuilder) {
        incrementalize.init { assign(hasReferences) { s: S, v: V -> analysis.GetReferenceExpressionWithLambda(s, v) } }
        // A pair (s, v) comes from any dv that already references v and has a Jump to s, so
        // references spread one jump per pass.
        incrementalize.loop { assign(hasReferences) { s: S, v: V -> exist { dv: S -> Jump(dv, s) * hasReferences(dv, v) } } }
    }
}
