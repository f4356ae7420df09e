/*
 * Body of the outermost exist opened by UniteInputPT: for each O it builds callExpression over s,
 * m and that o, joined by * with a nested exist whose body is ExistPlaceholder.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ExistCall(
  private val builder: ExpressionBuilder,
  private val s: S,
  private val m: M,
  private val n2: N,
  private val k: K,
  private val c2: C
) : (O) -> RmlRelationExpression {
  override fun invoke(o: O): RmlRelationExpression =
    with(builder) {
      // o is forwarded into ExistPlaceholder, so the inner bodies reuse the same O.
      callExpression(s, m, o) *
        exist(ExistPlaceholder(builder, n2, m, s, k, o, c2))
    }
}
