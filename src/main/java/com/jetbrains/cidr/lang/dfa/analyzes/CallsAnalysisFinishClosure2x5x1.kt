/*
 * Captures a builder, k1, k2, a CallsAnalysis, m2, n and c as fields. Invoking it with an s
 * multiplies callContext(s, k1, k2) by callsAnalysis.ArgumentPT(s, k1, m2, n, c). Because it is an
 * (S) -> RmlRelationExpression, it can be passed wherever a one-argument function of s is
 * expected.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class CallsAnalysisFinishClosure2x5x1(
  private val builder: ExpressionBuilder,
  private val k1: K,
  private val k2: K,
  private val callsAnalysis: CallsAnalysis,
  private val m2: M,
  private val n: N,
  private val c: C
) : (S) -> RmlRelationExpression {
  override fun invoke(s: S): RmlRelationExpression = with(builder) {
    callContext(s, k1, k2) * callsAnalysis.ArgumentPT(s, k1, m2, n, c)
  }
}
