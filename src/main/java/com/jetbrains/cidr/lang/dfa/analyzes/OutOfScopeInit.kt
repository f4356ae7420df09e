/*
 * Registers the init block for OutOfScope and assigns it the endOfScope rows.
 * EscapeAnalysisProgramClosure2x4 passes it to init before the loop block.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder

class OutOfScopeInit(
    private val escapeAnalysis: EscapeAnalysis
) : (StatementBlockBuilder) -> Unit {
    // OutOfScope(...) <- endOfScope
    override operator fun invoke(statementBlock: StatementBlockBuilder) {
        with(statementBlock) {
            assign(escapeAnalysis.OutOfScope, OutOfScopeEndOfScope)
        }
    }
}
