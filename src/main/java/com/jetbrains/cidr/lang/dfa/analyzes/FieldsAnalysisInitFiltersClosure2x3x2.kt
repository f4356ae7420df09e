/*
 * Joins four relations over v1 and v2 with *: nonEqualityToConstNode of s, v1 and c2; a load of v1
 * and v2 with field f at some statement; v1 as a temp variable; and v2 must-pointing to c1.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.nonEqualityToConstNode
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * The constructor takes s, c2, f, c1 in that order, unlike the s, f, c1, c2 order of
 * FieldsAnalysisInitFiltersClosure2x3x1.
 */
internal class FieldsAnalysisInitFiltersClosure2x3x2(
  private val builder: ExpressionBuilder,
  private val s: S,
  private val c2: C,
  private val f: F,
  private val c1: C
) : (V, V) -> RmlRelationExpression {

  override fun invoke(v1: V, v2: V): RmlRelationExpression = with(builder) {
    nonEqualityToConstNode(s, v1, c2) * GlobalInput.load(some, v1, v2, f) * GlobalInput.tempVariable(v1) * varMustPointsTo(v2, c1)
  }
}
