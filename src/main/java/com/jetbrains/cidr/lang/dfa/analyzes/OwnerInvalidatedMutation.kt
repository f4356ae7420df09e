/*
 * Gives the base rule for OwnerInvalidated: a (statement, variable1, variable2) row holds where
 * varMutation holds for variable2 at the statement with the constant true and
 * IncomingEscapeFromOwner holds for the same three values. OwnerInvalidatedJumpExists then carries
 * these rows to later statements along jumps.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class OwnerInvalidatedMutation(
    private val escapeAnalysis: EscapeAnalysis
) : (ExpressionBuilder, S, V, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement: S, variable1: V, variable2: V) = with(assign) {
        // varMutation(statement, variable2, true) * IncomingEscapeFromOwner(statement, variable1, variable2)
        GlobalInput.varMutation(
            statement, variable2, const<B>(true)
        ) * escapeAnalysis.IncomingEscapeFromOwner(
            statement, variable1, variable2
        )
    }
}
