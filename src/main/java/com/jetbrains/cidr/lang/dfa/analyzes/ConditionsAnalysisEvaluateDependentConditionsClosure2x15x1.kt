/*
 * Maps two N dependencies and a position to conditions that hold for the captured call and are
 * also overflown dependent conditions.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * The builder and call are fixed at construction, so invoke receives only the relation's columns.
 */
internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x15x1(private val builder: ExpressionBuilder,
                                                                          private val analysis: ConditionsAnalysis,
                                                                          private val call: O) : (N, N, P) -> RmlRelationExpression {
  override fun invoke(dependency1: N,
                      dependency2: N,
                      position: P): RmlRelationExpression = builder.run {
    // The call fills the first column of ConditionsWithPlaceholders2, which Closure2x12 leaves as
    // some. The second column stays open.
    analysis.ConditionsWithPlaceholders2(call, some, dependency1, dependency2, position) *
    overflownDependentConditions2(dependency1, dependency2, position)
  }
}
