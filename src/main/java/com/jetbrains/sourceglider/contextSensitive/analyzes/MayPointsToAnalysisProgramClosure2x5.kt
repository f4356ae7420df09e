/*
 * Builds a single existential over prev, o and b. It requires conditionStatement(prev, o),
 * comparisonWithConstCondition(o, b, v, c, p) and conditionalJump(some, s, o, b) to hold together.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.P
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// A preceding condition compares v with the constant c by p and jumps to s.
object MayPointsToAnalysisProgramClosure2x5 : (ExpressionBuilder, S, V, C, P) -> RmlRelationExpression {
    /**
     * Unlike MayPointsToAnalysisProgramClosure2x4, only the argument order v, c is matched and
     * there is no reversedComparison step, so p is used exactly as stored.
     */
    override fun invoke(
        assign: ExpressionBuilder, s: S, v: V, c: C, p: P
    ): RmlRelationExpression = with(assign) {
        exist { prev: S, o: O, b: B ->
            GlobalInput.conditionStatement(prev, o) *
                    GlobalInput.comparisonWithConstCondition(o, b, v, c, p) *
                    GlobalInput.conditionalJump(some, s, o, b)
        }
    }
}
