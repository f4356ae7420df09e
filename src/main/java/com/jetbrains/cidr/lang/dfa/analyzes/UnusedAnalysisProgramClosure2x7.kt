/*
 * Selects variables that are never read and are not bound by any binding declaration; bound
 * variables are judged per binding instead, as UnusedAnalysisProgramClosure2x5 does.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object UnusedAnalysisProgramClosure2x7 :
    (ExpressionBuilder, V) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        v: V
    ): RmlRelationExpression {
        return with(builder) {
            variableNotRead(v) * !exist { o: O -> GlobalInput.bindingDecl(v, o) }
        }
    }
}
