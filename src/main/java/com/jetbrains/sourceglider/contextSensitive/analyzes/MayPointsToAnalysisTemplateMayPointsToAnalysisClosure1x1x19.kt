/*
 * Builds the relation that links an assignment from a condition at a reached statement to the
 * integer constant that the condition's boolean result converts to.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Value assigned from a condition result, converted from boolean to integer.
internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x19 : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, k: K, v: V, c: C): RmlRelationExpression = with(builder) {
        // o and b are quantified out. The assignment at s to v names condition o, and
        // conditionHoldsCumulative gives a boolean b for o in context k, with its first argument
        // left as some. boolToInt then maps b to c, while cumulativeReached guards s in the same
        // k.
        cumulativeReached(s, k) * exist<O, B> { o, b -> GlobalInput.assignmentFromCondition(s, v, o) * conditionHoldsCumulative(some, k, o, b) *
                GlobalInput.boolToInt(b, c) }
    }
}
