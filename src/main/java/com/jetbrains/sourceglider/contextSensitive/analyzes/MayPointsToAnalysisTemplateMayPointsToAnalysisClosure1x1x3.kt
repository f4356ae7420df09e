/*
 * Builds jump(prev, s) * reached(s, k), with the ExpressionBuilder passed as assign acting as the
 * receiver, and is exposed as a four-argument function object.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x3 : (ExpressionBuilder, S, S, K) -> RmlRelationExpression {
  override operator fun invoke(
    assign: ExpressionBuilder,
    prev: S,
    s: S,
    k: K,
  ): RmlRelationExpression = with(assign) {
    // s is the only variable that the two terms share, so it is what links them.
    jump(prev, s) * reached(s, k)
  }
}
