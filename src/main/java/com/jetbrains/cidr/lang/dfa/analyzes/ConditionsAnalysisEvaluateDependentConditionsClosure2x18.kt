/*
 * Builds the same ordered dependent-condition relation as closure 2x17 and combines it through
 * times with GlobalInput.curFunction(m).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object ConditionsAnalysisEvaluateDependentConditionsClosure2x18 : (ExpressionBuilder, M, N, N, P, N) -> RmlRelationExpression {
  /**
   * m reaches only curFunction, and n1, n2, p and n3 reach only orderedDependentConditions2, so
   * they are joined solely through the times.
   */
  override fun invoke(builder: ExpressionBuilder, m: M, n1: N, n2: N, p: P, n3: N) =
    with(builder) { times(GlobalInput.curFunction(m), orderedDependentConditions2(n1, n2, p, n3)) }
}
