/*
 * Selects two-placeholder dependent conditions at a position that are not yet in the non-ordered
 * cumulative relation and have no ordered entry. It is built with semi-naive evaluation disabled.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x14(private val analysis: ConditionsAnalysis)
  : (ExpressionBuilder, N, N, P) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, dependency1: N, dependency2: N,
                      position: P): RmlRelationExpression {
    return builder.disableSemiNaive {
      builder.run {
        // With some as the last argument, a tuple is removed if it has an ordered entry at any
        // index. The first two factors match the input that Closure2x13 passes to order.
        analysis.NonOrderedDependentConditions2(dependency1,
                                                dependency2, position) *
        !analysis.NonOrderedDependentConditionsCumulative2(dependency1,
                                                           dependency2, position) *
        !orderedDependentConditions2(dependency1,
                                     dependency2, position,
                                     some)
      }
    }
  }
}
