/*
 * Builds the relation over an edge jump(prev, s) and a variable v, which holds when v is in
 * valueUsed at either end of that edge. For example, with jump(p, q) and only valueUsed(p, x), the
 * tuple (p, q, x) still holds.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisProgramClosure2x19 : (ExpressionBuilder, S, S, V) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, prev: S, s: S, v: V): RmlRelationExpression =
        with(builder) {
            times(
                jump(prev, s),
                plus(
                    valueUsed(s, v),
                    valueUsed(prev, v)
                )
            )
        }
}
