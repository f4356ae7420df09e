/*
 * A stateless singleton that forwards its four arguments, unchanged and in order, to
 * orderedDependentConditions2 with the builder as receiver. It keeps no reference to a
 * ConditionsAnalysis instance.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object ConditionsAnalysisEvaluateDependentConditionsClosure2x17 : (ExpressionBuilder, N, N, P, N) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, n1: N, n2: N, p: P, n3: N) =
    with(builder) { orderedDependentConditions2(n1, n2, p, n3) }
}
