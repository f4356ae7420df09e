/*
 * Relates a function m to two values r1 and r2. Each must come from its own existential over
 * placeholder values tagged c1 or c2, and subtypeTC must link the two in at least one direction.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class CallsAnalysisInitClosure2x2x1(private val builder: ExpressionBuilder, private val c1: C, private val c2: C) : (M, R, R) -> RmlRelationExpression {
  override fun invoke(m: M, r1: R, r2: R): RmlRelationExpression = with(builder) { 
    // Both argument orders of subtypeTC are added, so neither r1 nor r2 has to be the one passed
    // first to satisfy the last factor.
    GlobalInput.curFunction(m) * exist(InitLambda2InnerInner1(builder, c1, m, r1)) * exist(InitLambda2InnerInner2(builder, c2, m, r2)) * (subtypeTC(r1, r2) + subtypeTC(r2, r1))
  }
}
