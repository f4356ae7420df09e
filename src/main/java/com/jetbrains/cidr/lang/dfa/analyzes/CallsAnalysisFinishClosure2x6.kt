/*
 * Has the same shape as CallsAnalysisFinishClosure2x5, minus the analysis. It multiplies
 * curFunction(m1) by an existential whose body, FinishLambda6Inner, ties the bound value to
 * callContext and inputPT.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Declared as an object because it holds no state. Every argument arrives per call, so one
 * instance serves all uses.
 */
internal object CallsAnalysisFinishClosure2x6 : (ExpressionBuilder, M, K, M, K, N, C) -> RmlRelationExpression {
  override fun invoke(
    builder: ExpressionBuilder,
    m1: M,
    k1: K,
    m2: M,
    k2: K,
    n: N,
    c: C
  ): RmlRelationExpression = with(builder) {
    // The existential binds the parameter of FinishLambda6Inner.invoke. m1 never reaches that
    // inner body.
    GlobalInput.curFunction(m1) * exist(FinishLambda6Inner(builder, k1, k2, m2, n, c))
  }
}
