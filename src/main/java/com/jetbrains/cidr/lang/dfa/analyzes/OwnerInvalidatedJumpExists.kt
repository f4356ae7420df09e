/*
 * For fixed variables and target statement2, gives the condition on a predecessor statement1:
 * OwnerInvalidated holds at statement1, and statement1 jumps to statement2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class OwnerInvalidatedJumpExists(
    private val assign: ExpressionBuilder,
    private val escapeAnalysis: EscapeAnalysis,
    private val variable1: V,
    private val variable2: V,
    private val statement2: S
) : (S) -> RmlRelationExpression {
    override operator fun invoke(statement1: S) = with(assign) {
        // OwnerInvalidated(statement1, variable1, variable2) & jump(statement1, statement2) &
        // !assigned(statement2, variable1)
        escapeAnalysis.OwnerInvalidated(
            statement1, variable1, variable2
        ) * jump(
            statement1, statement2
        ) * !assigned(
            statement2, variable1
        )
    }
}
