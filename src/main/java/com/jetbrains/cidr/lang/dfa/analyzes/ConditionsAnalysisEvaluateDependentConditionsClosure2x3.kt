/*
 * Creates an OrderedRelation over the same analysis, n1, c, p and n2, passes it to
 * b.disableSemiNaive and returns the result.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x3(private val analysis: ConditionsAnalysis)
  : (ExpressionBuilder, N, C, P, N) -> RmlRelationExpression {
  /**
   * The OrderedRelation is not invoked here, so b.disableSemiNaive receives the function object
   * itself.
   */
  override fun invoke(b: ExpressionBuilder,
                      n1: N,
                      c: C,
                      p: P,
                      n2: N) = b.disableSemiNaive(OrderedRelation(b, analysis, n1, c, p, n2))

}
