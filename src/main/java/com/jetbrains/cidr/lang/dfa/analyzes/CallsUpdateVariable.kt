/*
 * Relates a variable v to the fixed o, n, s, k and c when callVarArgument(o, n, v) and
 * incomingPT(s, k, v, c) both hold.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class CallsUpdateVariable(
  private val unite: ExpressionBuilder,
  private val o: O,
  private val n: N,
  private val s: S,
  private val k: K,
  private val c: C,
) : (V) -> RmlRelationExpression {

  override fun invoke(v: V): RmlRelationExpression =
    with(unite) {
      // CallsAnalysisUpdateClosure2x1x1 wraps this in exist, so only whether some v qualifies
      // matters there, not which one.
      times(GlobalInput.callVarArgument(o, n, v), incomingPT(s, k, v, c))
    }
}
