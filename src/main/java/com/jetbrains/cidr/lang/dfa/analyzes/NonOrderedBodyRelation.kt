/*
 * Builds the expression that ConditionsAnalysisEvaluateDependentConditionsClosure2x4 passes to
 * b.disableSemiNaive. It joins three terms with b.times: NonOrderedDependentConditions1 for n, c
 * and p; b.not of NonOrderedDependentConditionsCumulative1 for the same arguments; and b.not of
 * orderedDependentConditions1 with b.some last.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class NonOrderedBodyRelation(
  private val b: ExpressionBuilder,
  private val analysis: ConditionsAnalysis,
  private val n: N,
  private val c: C,
  private val p: P) : () -> RmlRelationExpression {
  override fun invoke() = b.times(
    b.times(
      b.invoke(analysis.NonOrderedDependentConditions1, n, c, p),
      b.not(b.invoke(analysis.NonOrderedDependentConditionsCumulative1, n, c, p))
    ),
    b.not(b.invoke(orderedDependentConditions1, n, c, p, b.some))
  )

}
