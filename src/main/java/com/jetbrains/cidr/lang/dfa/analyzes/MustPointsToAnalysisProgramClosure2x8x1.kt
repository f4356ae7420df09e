/*
 * Holds a builder, a variable and a constant fixed at construction, and for each candidate c2
 * returns an implication built with that builder.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * If the variable may point to [c2], then [c2] must be the given constant.
 */
internal class MustPointsToAnalysisProgramClosure2x8x1(
  private val builder: ExpressionBuilder,
  private val v: V,
  private val c: C,
) : (C) -> RmlRelationExpression {
  override fun invoke(c2: C): RmlRelationExpression = with(builder) {
    val lhs = varMayPointsTo(v, c2)
    val rhs = RmlVariableComparisonExpr(c2.argument, c.argument, AttributeBinOp.EQ, false)
    // The implication holds trivially when v cannot point to c2; e.g. if v may point to c and d,
    // it holds at c2 = c but fails at c2 = d.
    lhs implies rhs
  }
}
