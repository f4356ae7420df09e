/*
 * Builds the propagation rule for OwnerInvalidated: the row (statement2, variable1, variable2)
 * holds when some statement1 satisfies OwnerInvalidatedJumpExists, so exist removes statement1 and
 * keeps only statement2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class EscapeAnalysisProgramClosure2x5x2x1(
    private val escapeAnalysis: EscapeAnalysis
) : (ExpressionBuilder, S, V, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement2: S, variable1: V, variable2: V) =
        // exist(statement1, OwnerInvalidatedJumpExists(statement1, statement2, variable1, variable2))
        assign.exist(
            OwnerInvalidatedJumpExists(assign, escapeAnalysis, variable1, variable2, statement2)
        )
}
