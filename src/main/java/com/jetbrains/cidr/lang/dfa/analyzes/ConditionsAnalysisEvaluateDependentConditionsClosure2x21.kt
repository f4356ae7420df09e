/*
 * Joins reached for s and k with b.exist over a KindHoldsRelation, using b.times. The object keeps
 * no state and needs no ConditionsAnalysis.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object ConditionsAnalysisEvaluateDependentConditionsClosure2x21 : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
  override fun invoke(b: ExpressionBuilder,
                      s: S,
                      k: K,
                      v: V,
                      c: C): RmlRelationExpression {
    // KindHoldsRelation takes its arguments as s, v, k, c, not in this signature's s, k, v, c
    // order. Its own o and block parameters are not fixed here.
    return b.times(b.invoke(reached, s, k),
                   b.exist(KindHoldsRelation(b, s, v, k, c)))
  }

}
