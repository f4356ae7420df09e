/*
 * Builds the loop rule for OutOfScope: a (statement, variable) pair is added when some statement1
 * satisfies OutOfScopeJumpExists for it. The exist quantifies that statement1 away, so only
 * statement and variable remain free.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class OutOfScopeExists(
    private val escapeAnalysis: EscapeAnalysis
) : (ExpressionBuilder, S, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement: S, variable: V) =
        // exist(statement1, OutOfScopeJumpExists(statement1, statement, variable))
        assign.exist(
            OutOfScopeJumpExists(assign, escapeAnalysis, variable, statement)
        )
}
