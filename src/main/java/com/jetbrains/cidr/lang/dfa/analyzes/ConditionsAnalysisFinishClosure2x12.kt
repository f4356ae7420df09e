/*
 * Joins `GlobalInput.curFunction(method)` with an `exist` over StatementWithConditionExistence
 * built for the given o and k.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object ConditionsAnalysisFinishClosure2x12 : (ExpressionBuilder, M, O, K) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, method: M, o: O, k: K): RmlRelationExpression {
        return with(builder) {
            // k is fixed here, so the S statement is the one invoke parameter left to `exist`. In
            // contrast, ConditionsAnalysisFinishClosure2x13 leaves K as a parameter of
            // ConditionHoldsExistence.
            GlobalInput.curFunction(method) * exist(StatementWithConditionExistence(builder, o, k))
        }
    }
}
