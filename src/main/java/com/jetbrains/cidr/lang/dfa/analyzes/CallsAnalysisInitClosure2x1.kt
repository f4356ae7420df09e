/*
 * Wraps InitLambda1Inner in an existential, so the result relates m, n and r through some bound
 * value of the inner closure's parameter type.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object CallsAnalysisInitClosure2x1 : (ExpressionBuilder, M, N, R) -> RmlRelationExpression {
  override fun invoke(
    builder: ExpressionBuilder,
    m: M,
    n: N,
    r: R
  ): RmlRelationExpression = with(builder) {
    // There is no curFunction factor at this level. InitLambda1Inner applies curFunction(m)
    // itself, inside the existential.
    exist(InitLambda1Inner(builder, m, n, r))
  }
}
