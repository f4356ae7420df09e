/*
 * Serves as the existential body for the r1 side of CallsAnalysisInitClosure2x2x1. For a bound n,
 * it pairs placeholderValue(n, c1) with inputVarMayBeAliased(m, n, r1).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class InitLambda2InnerInner1(private val builder: ExpressionBuilder, private val c1: C, private val m: M, private val r1: R) : (N) -> RmlRelationExpression {
  override fun invoke(n: N): RmlRelationExpression = with(builder) { 
    // n is shared by both factors, so the placeholder tagged c1 and the aliasing check refer to
    // one value. InitLambda2InnerInner2 repeats this with c2 and r2.
    GlobalInputGlobal.placeholderValue(n, c1) * inputVarMayBeAliased(m, n, r1)
  }
}
