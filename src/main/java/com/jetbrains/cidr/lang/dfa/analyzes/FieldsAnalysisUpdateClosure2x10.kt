/*
 * Joins GlobalInput.newArrayConstLengthExpr(s, alloc, size) by `+` with an exist over
 * FieldsAnalysisUpdateClosure2x10x1. It then applies cumulativeReached(s, k) and
 * GlobalInputGlobal.arrayLengthField(f) with `*`.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

object FieldsAnalysisUpdateClosure2x10 : (
  ExpressionBuilder,
  S,
  K,
  C,
  F,
  C
) -> RmlRelationExpression {
  override fun invoke(
    builder: ExpressionBuilder,
    s: S,
    k: K,
    alloc: C,
    f: F,
    size: C
  ): RmlRelationExpression {
    // The parentheses fix the order. The `+` of the two alloc/size alternatives is formed first,
    // so both alternatives meet the same cumulativeReached and field terms.
    return with(builder) {
      (((GlobalInput.newArrayConstLengthExpr(s, alloc, size) +
         exist(FieldsAnalysisUpdateClosure2x10x1(builder, s, alloc, k, size))) *
        cumulativeReached(s, k)) *
       GlobalInputGlobal.arrayLengthField(f))
    }
  }
}
