/*
 * Joins `GlobalInput.curFunction(method)` with an `exist` over ConditionHoldsExistence built for
 * the given o and b.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object ConditionsAnalysisFinishClosure2x13 : (ExpressionBuilder, M, O, B) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, method: M, o: O, b: B): RmlRelationExpression {
        return with(builder) {
            // Only o and b are captured, so both S and K remain invoke parameters of the function
            // passed to `exist`.
            GlobalInput.curFunction(method) * exist(ConditionHoldsExistence(builder, o, b))
        }
    }
}
