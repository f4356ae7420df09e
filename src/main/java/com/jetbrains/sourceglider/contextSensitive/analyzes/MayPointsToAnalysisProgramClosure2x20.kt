/*
 * Forwards the statement s and k to the ReachedUnconditionally relation of the MayPointsToAnalysis
 * it was built with. Because of that, it is a class holding the analysis rather than a stateless
 * object like the closures next to it.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToAnalysisProgramClosure2x20(private val analysis: MayPointsToAnalysis) : (ExpressionBuilder, S, K) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, k: K): RmlRelationExpression =
        with(builder) {
            analysis.ReachedUnconditionally(s, k)
        }
}
