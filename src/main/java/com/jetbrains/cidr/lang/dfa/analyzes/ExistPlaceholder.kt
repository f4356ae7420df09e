/*
 * Middle exist body, called with ph2, c1 and f; it joins placeholderValue of the captured n2 and
 * ph2 with a further exist whose body is ExistPh1.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class ExistPlaceholder(
  private val builder: ExpressionBuilder,
  private val n2: N,
  private val m: M,
  private val s: S,
  private val k: K,
  private val o: O,
  private val c2: C
) :
  (C, C, F) -> RmlRelationExpression {
  override fun invoke(ph2: C, c1: C, f: F): RmlRelationExpression {
    return with(builder) {
      // ph2, c1 and f are passed into ExistPh1 alongside the captured values, so the innermost
      // body sees every quantified variable from the outer levels.
      GlobalInputGlobal.placeholderValue(n2, ph2) *
        exist(ExistPh1(builder, m, f, ph2, s, k, c1, o, c2))
    }
  }
}
