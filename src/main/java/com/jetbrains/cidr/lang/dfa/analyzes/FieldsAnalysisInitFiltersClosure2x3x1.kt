/*
 * Builds an implication over v1, v2 and c, with s, f, c1 and c2 fixed at construction. The premise
 * needs all four relations: equalityToConstNode of s, v1 and c; a load of v1 and v2 with field f
 * at some statement; v1 as a temp variable; and v2 must-pointing to c1. When the premise holds,
 * c's argument must equal c2's argument.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.equalityToConstNode
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class FieldsAnalysisInitFiltersClosure2x3x1(
  private val builder: ExpressionBuilder,
  private val s: S,
  private val f: F,
  private val c1: C,
  private val c2: C
) : (V, V, C) -> RmlRelationExpression {
  override fun invoke(v1: V, v2: V, c: C): RmlRelationExpression = with(builder) {
    val expression = equalityToConstNode(s, v1, c) *
                     GlobalInput.load(some, v1, v2, f) *
                     GlobalInput.tempVariable(v1) *
                     varMustPointsTo(v2, c1)
    // The conclusion compares the argument attributes of c and c2 with AttributeBinOp.EQ directly,
    // instead of through a relation call.
    expression implies RmlVariableComparisonExpr(c.argument, c2.argument, AttributeBinOp.EQ)
  }
}
