/*
 * Builds, for fixed n, c and p, the relation over s and ph that
 * ConditionsAnalysisEvaluateDependentConditionsClosure2x2 wraps in b.exist. It joins
 * placeholderValue for n and ph by b.times with b.exist over a
 * ConditionsAnalysisEvaluateDependentConditionsClosure2x2x1x1 built from s, ph, c and p.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class PlaceholderRelation(
  private val b: ExpressionBuilder,
  private val n: N,
  private val c: C,
  private val p: P
) : (S, C) -> RmlRelationExpression {
  override fun invoke(s: S, ph: C): RmlRelationExpression {
    return b.times(b.invoke(GlobalInputGlobal.placeholderValue, n, ph),
                   b.exist(ConditionsAnalysisEvaluateDependentConditionsClosure2x2x1x1(b, s, ph, c, p)))
  }

}
