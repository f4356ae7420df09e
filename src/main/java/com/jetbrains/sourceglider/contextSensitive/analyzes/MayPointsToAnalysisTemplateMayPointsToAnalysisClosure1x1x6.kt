/*
 * Builds comparisonWithConstNodeFilter(s, v, c) in the given builder's scope, as a four-argument
 * function object.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x6 : (ExpressionBuilder, S, V, C) -> RmlRelationExpression {
  override fun invoke(unite: ExpressionBuilder, s: S, v: V, c: C): RmlRelationExpression =
    with(unite) {
      // Unlike the 1x1x5 closure, this adds no exist, no integer-constant factor and no
      // unknown-constant term.
      comparisonWithConstNodeFilter(s, v, c)
    }
}
