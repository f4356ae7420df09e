/*
 * Carries values from an enclosing expression so that a (B, C) function can join, for a given b
 * and c2, three relations. These are inputPT for n1, ComparisonWithPlaceholders of c2 against the
 * field c, and binaryExpansion of k2 with n2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class CallsAnalysisUpdateClosure2x9x1x1x1(
  val builder: ExpressionBuilder,
  val s: S,
  val k1: K,
  val m: M,
  val n1: N,
  val callsAnalysis: CallsAnalysis,
  val c: C,
  val p: P,
  val k2: K,
  val n2: N) : (B, C) -> RmlRelationExpression {
  /**
   * k1 appears in both inputPT and ComparisonWithPlaceholders, binding them to the same key. Only
   * b and c2 change between calls; every other argument comes from the constructor.
   */
  override fun invoke(b: B, c2: C): RmlRelationExpression =
    builder.times(
      builder.times(
      builder.invoke(inputPT, s, k1, m, n1, c2),
      builder.invoke(callsAnalysis.ComparisonWithPlaceholders, k1, c2, c, p, b)),
      builder.invoke(binaryExpansion, k2, n2, b))
}
