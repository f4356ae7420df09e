/*
 * Wraps a MayPointsToAnalysis and returns a single negation of its NonEqualityToConstNode relation
 * for s, v and c.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// v at s is not known to differ from c.
class MayPointsToAnalysisProgramClosure2x7(private val analysis: MayPointsToAnalysis) :
    (ExpressionBuilder, S, V, C) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, s: S, v: V, c: C): RmlRelationExpression =
        with(assign) {
            // Because the result is only a negation, it holds wherever NonEqualityToConstNode has
            // no tuple for s, v and c.
            !analysis.NonEqualityToConstNode(s, v, c)
        }
}
