/*
 * Sets up an incremental computation: an init step from EscapeAnalysisProgramClosure2x5x1, then a
 * loop that recomputes OwnerInvalidated.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

class EscapeAnalysisProgramClosure2x5(
    private val analysis: EscapeAnalysis
) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(builder: IncrementalizeBuilder) {
        builder.init(EscapeAnalysisProgramClosure2x5x1(analysis))
        builder.loop(OwnerInvalidatedLoop(analysis))
    }
}
