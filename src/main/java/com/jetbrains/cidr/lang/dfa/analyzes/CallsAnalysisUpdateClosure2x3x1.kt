/*
 * Closure that, given an N, builds one relation expression from the builder and the values
 * captured at construction.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class CallsAnalysisUpdateClosure2x3x1(
  private val builder: ExpressionBuilder,
  private val c1: C,
  private val s: S,
  private val k: K,
  private val m: M,
  private val c2: C
) :
  (N) -> RmlRelationExpression {
  override fun invoke(n: N): RmlRelationExpression {
    return with(builder) {
      // The same n feeds both factors, so placeholderValue and inputPT are tied to one shared N,
      // while c1 and c2 stay as captured.
      GlobalInputGlobal.placeholderValue(n, c1) * inputPT(s, k, m, n, c2)
    }
  }
}
