/*
 * Relates o, b and n whenever a single choice of n1, n2 and p satisfies both the cumulative
 * ordered dependent-condition relation and the placeholder-condition relation.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x19(private val conditionsAnalysis: ConditionsAnalysis) : (ExpressionBuilder, O, B, N) -> RmlRelationExpression {
  /**
   * The inner variables are bound once by exist and shared by both factors of times. This sharing
   * is what ties the two relations to the same n1, n2 and p.
   */
  override fun invoke(builder: ExpressionBuilder, o: O, b: B, n: N) = with(builder) { exist { n1: N, n2: N, p: P ->
    times(
      conditionsAnalysis.OrderedDependentConditionsCumulative2(n1, n2, p, n),
      conditionsAnalysis.ConditionsWithPlaceholders2(o, b, n1, n2, p)
    )
  } }
}
