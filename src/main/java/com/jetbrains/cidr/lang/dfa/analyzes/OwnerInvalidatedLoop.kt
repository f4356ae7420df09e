/*
 * A loop body that reassigns OwnerInvalidated from EscapeAnalysisProgramClosure2x5x2x1, run by
 * EscapeAnalysisProgramClosure2x5 after its init step.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder

class OwnerInvalidatedLoop(
    private val analysis: EscapeAnalysis
) : (StatementBlockBuilder) -> Unit {
    override fun invoke(loop: StatementBlockBuilder) {
        loop.assign(analysis.OwnerInvalidated, EscapeAnalysisProgramClosure2x5x2x1(analysis))
    }
}
