/*
 * Assigns an order index, dependency3, to two-placeholder dependent conditions that are not yet in
 * the non-ordered cumulative relation. It returns only ordered tuples missing from
 * OrderedDependentConditionsCumulative2. The whole expression is built with semi-naive evaluation
 * disabled.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * The analysis instance supplies all four dependent-condition relations read below.
 */
internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x13(private val analysis: ConditionsAnalysis)
  : (ExpressionBuilder, N, N, P, N) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, dependency1: N,
                      dependency2: N,
                      position: P,
                      dependency3: N): RmlRelationExpression {
    // Both cumulative relations are read under negation inside this block, so the expression is
    // built in the builder's non-semi-naive mode.
    return builder.disableSemiNaive {
      // order numbers the new non-ordered tuples into dependency3, taking 8 and the three
      // relations listed after it. The result is united with the ordered cumulative relation and
      // then joined with that same relation's negation. Only order tuples not yet recorded
      // survive. For example, a tuple already in OrderedDependentConditionsCumulative2 is dropped
      // even if order yields it again.
      builder.run {
        (order(
          analysis.NonOrderedDependentConditions2(dependency1,
                                                  dependency2,
                                                  position) *
          !analysis.NonOrderedDependentConditionsCumulative2(dependency1,
                                                             dependency2,
                                                             position),
          dependency3,
          8,
          *arrayOf<RmlRelation>(
            GlobalInputGlobal.aliasingContext,
            analysis.NonOrderedDependentConditionsCumulative1,
            analysis.NonOrderedDependentConditionsCumulative2
          )) +
         analysis.OrderedDependentConditionsCumulative2(dependency1,
                                                        dependency2,
                                                        position,
                                                        dependency3)) *
        !analysis.OrderedDependentConditionsCumulative2(dependency1,
                                                        dependency2,
                                                        position,
                                                        dependency3)
      }
    }
  }
}
