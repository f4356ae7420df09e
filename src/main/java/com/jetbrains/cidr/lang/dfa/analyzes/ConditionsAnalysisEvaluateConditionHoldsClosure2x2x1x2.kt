package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Joins the ordered dependent conditions with a check on `b` and `b2`: equal when `k` and `n`
 * satisfy the binary expansion, different otherwise.
 */
internal class ConditionsAnalysisEvaluateConditionHoldsClosure2x2x1x2(
  private val builder: ExpressionBuilder,
  private val n1: N,
  private val c: C,
  private val p: P,
  private val k: K,
  private val b: B,
  private val b2: B
) : (N) -> RmlRelationExpression {
  override fun invoke(n: N): RmlRelationExpression = builder.run {
    // orderedDependentConditions1 is joined with whichever branch applies, so it filters both
    // cases alike.
    orderedDependentConditions1(n1, c, p, n) * (binaryExpansion(k, n).If {
      b equals b2
    } Else {
      // When binaryExpansion(k, n) fails, only pairs where b and b2 differ survive.
      !(b equals b2)
    })
  }
}
