package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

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
