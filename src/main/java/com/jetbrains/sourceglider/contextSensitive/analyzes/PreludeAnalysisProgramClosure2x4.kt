/*
 * Defines the JumpTC update as two steps on the incrementalize builder: a seed expression from
 * PreludeAnalysisProgramClosure2x4x1, then a loop body from PreludeAnalysisProgramClosure2x4x2x1.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

// Incremental computation of the JumpTC relation.
internal class PreludeAnalysisProgramClosure2x4(private val analysis: PreludeAnalysis) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalize: IncrementalizeBuilder) {
        incrementalize.init(PreludeAnalysisProgramClosure2x4x1(analysis))

        // The loop body writes back into JumpTC itself, so each pass builds on the previous value.
        incrementalize.loop {
            assign(analysis.JumpTC, PreludeAnalysisProgramClosure2x4x2x1(analysis))
        }
    }
}
