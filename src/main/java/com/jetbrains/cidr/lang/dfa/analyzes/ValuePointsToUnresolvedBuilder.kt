/*
 * Builds the second alternative for ValuePointsToCallBuilder: for an M and placeholder ph bound by
 * rml.exist, combines callExpression over m and o, functionResultPT for m and ph, the
 * SubstitutePlaceholdersInsensitive mapping from ph to c, and ValueUsedNext for s and v.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ValuePointsToUnresolvedBuilder(
  private val rml: ExpressionBuilder,
  private val o: O,
  private val analysis: MustPointsToAnalysis,
  private val c: C,
  private val s: S,
  private val v: V,
) :
  (M, C) -> RmlRelationExpression {
  override fun invoke(
    m: M,
    ph: C
  ): RmlRelationExpression {
    return with(rml) {
      rml(callExpression, rml.some, m, o) *
        rml(functionResultPT, m, rml.some, ph) *
        rml(analysis.SubstitutePlaceholdersInsensitive, m, o, ph, c) *
        rml(analysis.ValueUsedNext, s, v)
    }
  }
}
