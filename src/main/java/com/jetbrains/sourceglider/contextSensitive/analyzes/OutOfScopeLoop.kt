package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

class OutOfScopeLoop(
    private val escapeAnalysis: EscapeAnalysis
) : (StatementBlockBuilder) -> Unit {
    // OutOfScope(...) <- exists OutOfScope(...) & jump
    override operator fun invoke(statementBlock: StatementBlockBuilder) {
        with(statementBlock) {
            assign(escapeAnalysis.OutOfScope, OutOfScopeExists(escapeAnalysis))
        }
    }
}
