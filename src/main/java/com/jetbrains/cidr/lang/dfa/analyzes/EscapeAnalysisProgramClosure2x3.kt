/*
 * Builds a relation expression over a statement and two variables that takes the IncomingEscape
 * rows whose last argument is false and keeps only those where variable1 has no complex type.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class EscapeAnalysisProgramClosure2x3(
    private val escapeAnalysis: EscapeAnalysis
) : (ExpressionBuilder, S, V, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement: S, variable1: V, variable2: V) = with(assign) {
        // IncomingEscape(statement, variable1, variable2, false) & !complexTypeVariable(variable1)
        escapeAnalysis.IncomingEscape(statement, variable1, variable2, const<B>(false)) * !exist { t: T ->
            varType(variable1, t) * GlobalInputGlobal.complexType(t)
        }
    }
}
