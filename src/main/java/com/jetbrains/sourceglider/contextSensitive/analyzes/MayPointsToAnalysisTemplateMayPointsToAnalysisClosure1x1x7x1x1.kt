/*
 * Builds cumulativeReached(s, k) combined with an exist over prev of outgoingPTAll and a valueUsed
 * relation that is fixed when the object is constructed.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3

/**
 * valueUsed is called as a three-place relation whose arguments are ordered S, S, V.
 */
internal class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x7x1x1(
  private val valueUsed: RmlRelation3<S, S, V>,
) : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
  override operator fun invoke(
    unite: ExpressionBuilder,
    s: S,
    k: K,
    v: V,
    c: C,
  ): RmlRelationExpression = with(unite) {
    // k is shared by both factors, and prev links outgoingPTAll to valueUsed, with s as
    // valueUsed's second argument.
    cumulativeReached(s, k) * exist { prev: S ->
      outgoingPTAll(prev, k, v, c) * valueUsed(prev, s, v)
    }
  }

}
