/*
 * Captures the builder and the fixed operands at construction, so each invoke supplies only v and
 * c2 and returns one product expression joining a condition on v with v's points-to edge and n1's
 * placeholder value.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.conditionVar1
import com.intellij.rml.dfa.api.rml.analyses.outgoingPT
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/** Joins the condition variable with the outgoing points-to of its value and the placeholder value of `n1`. */
internal class ConditionsAnalysisEvaluateConditionHoldsClosure2x2x1x1(
  private val builder: ExpressionBuilder,
  private val o: O,
  private val b2: B,
  private val c: C,
  private val p: P,
  private val s: S,
  private val k: K,
  private val n1: N
) : (V, C) -> RmlRelationExpression {
  override fun invoke(v: V, c2: C): RmlRelationExpression = builder.run {
    // The shared v and c2 tie the three factors together: the captured c goes only to the
    // condition, while c2 must be both v's points-to target from (s, k) and n1's placeholder
    // value.
    conditionVar1(o, b2, v, c, p) * outgoingPT(s, k, v, c2) * GlobalInputGlobal.placeholderValue(n1, c2)
  }
}
