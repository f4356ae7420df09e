/*
 * For a fixed M, builds a rule over a V. It joins GlobalInput.parameter(m, some, v, some) with `*`
 * to the negation of complexVariable(v).
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Параметры метода, которые не являются составными переменными.
 */
internal class MayPointsToParameterRule(private val assign: ExpressionBuilder, private val m: M) : (V) -> RmlRelationExpression {
    override operator fun invoke(v: V): RmlRelationExpression = with(assign) {
        // v is the third argument of parameter. MayPointsToAnalysisProgramClosure2x9 passes this
        // rule to exist, where v is its only parameter.
        GlobalInput.parameter(m, some, v, some) *
            !complexVariable(v)
    }
}
