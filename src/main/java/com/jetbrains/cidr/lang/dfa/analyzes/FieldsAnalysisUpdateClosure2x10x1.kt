/*
 * Holds builder, s, alloc, k and size fixed, and for each supplied variable builds an expression
 * that ties the array allocation alloc at s to v's incoming points-to value size.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class FieldsAnalysisUpdateClosure2x10x1(
  private val builder: ExpressionBuilder, private val s: S, private val alloc: C, private val k: K, private val size: C,
) : Function1<V, RmlRelationExpression> {
  /**
   * Both factors share v, so only variables named as the length expression of alloc contribute
   * their incomingPT values.
   */
  override fun invoke(v: V): RmlRelationExpression = with(builder) {
    GlobalInput.newArrayVarLengthExpr(s, alloc, v) *
      incomingPT(s, k, v, size)
  }
}
