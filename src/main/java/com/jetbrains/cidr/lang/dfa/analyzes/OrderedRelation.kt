/*
 * Builds the expression that ConditionsAnalysisEvaluateDependentConditionsClosure2x3 passes to
 * b.disableSemiNaive. It first forms the same main condition as NonOrderedBodyRelation's first two
 * terms. It then orders that condition by n2 through b.order and merges the result with
 * OrderedDependentConditionsCumulative1 via b.plus. Finally it joins the whole with b.not of that
 * same cumulative relation.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class OrderedRelation(
  private val b: ExpressionBuilder,
  private val analysis: ConditionsAnalysis,
  private val n1: N,
  private val c: C,
  private val p: P,
  private val n2: N) : () -> RmlRelationExpression {

  override fun invoke(): RmlRelationExpression {
    val NonOrderedDependentConditions_MainCond = b.times(b.invoke(analysis.NonOrderedDependentConditions1, n1, c, p), b.not(
      b.invoke(analysis.NonOrderedDependentConditionsCumulative1, n1, c, p)))

    return b.times(
      b.plus(
        b.order(NonOrderedDependentConditions_MainCond,
                n2,
                8,
                GlobalInputGlobal.aliasingContext,
                analysis.NonOrderedDependentConditionsCumulative1,
                analysis.NonOrderedDependentConditionsCumulative2),
        b.invoke(analysis.OrderedDependentConditionsCumulative1, n1, c, p, n2)),
      b.not(b.invoke(analysis.OrderedDependentConditionsCumulative1, n1, c, p, n2)))
  }

}
