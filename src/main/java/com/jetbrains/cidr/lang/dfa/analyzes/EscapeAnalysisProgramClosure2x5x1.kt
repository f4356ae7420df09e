/*
 * Defines a statement block that assigns OwnerInvalidated its base rows, built by
 * OwnerInvalidatedMutation from varMutation on variable2 and IncomingEscapeFromOwner.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder

class EscapeAnalysisProgramClosure2x5x1(private val escapeAnalysis: EscapeAnalysis) : (StatementBlockBuilder) -> Unit {
    override operator fun invoke(statementBlock: StatementBlockBuilder) {
        with(statementBlock) {
            // OwnerInvalidated(...) <- varMutation(statement, variable2, 1) * IncomingEscapeFromOwner(...)
            assign(escapeAnalysis.OwnerInvalidated, OwnerInvalidatedMutation(escapeAnalysis))
        }
    }
}
