/*
 * Exposes the analysis's NonOrderedDependentConditions2 relation as a four-argument function
 * value. It calls the relation with the builder as receiver and passes n1, n2 and p through in the
 * same order.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x16(private val conditionsAnalysis: ConditionsAnalysis) : (ExpressionBuilder, N, N, P) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, n1: N, n2: N, p: P) =
    with(builder) { conditionsAnalysis.NonOrderedDependentConditions2(n1, n2, p) }
}
