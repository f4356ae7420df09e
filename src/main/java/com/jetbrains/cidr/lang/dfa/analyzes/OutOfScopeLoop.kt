/*
 * Registers the loop block for OutOfScope and assigns it OutOfScopeExists, so the relation grows
 * along jumps from rows it already holds.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder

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
