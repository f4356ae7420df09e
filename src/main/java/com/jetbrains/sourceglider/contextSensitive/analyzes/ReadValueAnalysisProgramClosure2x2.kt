/*
 * Builds a relation over s, v and o from two parts joined by plus: the leftHandSideOfAssignment
 * input taken directly, and a parameter fact reached through an inner variable m.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object ReadValueAnalysisProgramClosure2x2 : (ExpressionBuilder, S, V, O) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, v: V, o: O): RmlRelationExpression {
        // Because m is bound by exist and used in both factors of times, a startStmt entry for m
        // and s is only linked to a parameter entry for that same m with v and o; builder.some
        // fills the remaining positions.
        return builder.plus(builder.invoke(GlobalInput.leftHandSideOfAssignment, s, v, o), builder.exist { m: M ->
            builder.times(builder.invoke(GlobalInput.startStmt, m, builder.some, s, builder.some), builder.invoke(GlobalInput.parameter, m, builder.some, v, o))
        })
    }
}
