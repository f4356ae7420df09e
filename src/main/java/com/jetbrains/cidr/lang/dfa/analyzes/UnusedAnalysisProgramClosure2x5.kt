/*
 * Holds for a binding declaration o when every variable v that o binds is either unused or never
 * read.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object UnusedAnalysisProgramClosure2x5 :
    (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        o: O
    ): RmlRelationExpression = with(builder) {
        forAll { v: V ->
            GlobalInput.bindingDecl(v, o) implies (unusedVariable(v) + variableNotRead(v))
        }
    }
}
