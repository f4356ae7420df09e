/*
 * Exposes incomingPT(s, k, v, c) as a function object that takes the ExpressionBuilder as an
 * explicit parameter, matching the closure shape its callers use.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

object FieldsAnalysisUpdateClosure2x11 : (
  ExpressionBuilder,
  S,
  K,
  V,
  C
) -> RmlRelationExpression {
  override fun invoke(
    builder: ExpressionBuilder,
    s: S,
    k: K,
    v: V,
    c: C
  ): RmlRelationExpression {
    // The builder is the receiver that incomingPT needs, and no other terms are added.
    return with(builder) { incomingPT(s, k, v, c) }
  }
}
