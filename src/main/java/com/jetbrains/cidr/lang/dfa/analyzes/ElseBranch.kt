/*
 * Supplies the Else branch of the If built in ExistPh1: given a builder, it returns
 * incomingHeapPTCumulative over the captured s, k, c1, f and c2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ElseBranch(
  private val s: S,
  private val k: K,
  private val c1: C,
  private val f: F,
  private val c2: C
) :
  (ExpressionBuilder) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder): RmlRelationExpression {
    return with(builder) { incomingHeapPTCumulative(s, k, c1, f, c2) }
  }
}
