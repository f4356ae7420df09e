/*
 * Builds a relation expression over a statement and two variables that holds exactly where
 * EscapeAnalysis.IncomingEscape holds for them with its last argument fixed to the constant true,
 * so rows with false are left out.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class EscapeAnalysisProgramClosure2x2(
    private val escapeAnalysis: EscapeAnalysis
) : (ExpressionBuilder, S, V, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement: S, variable1: V, variable2: V) = with(assign) {
        // IncomingEscape(statement, variable1, variable2, true)
        escapeAnalysis.IncomingEscape(statement, variable1, variable2, const<B>(true))
    }
}
