/*
 * Builds one case of a relation linking statement s, context k, constant c1, field f and constant
 * c2. It holds only where s is cumulatively reached under k and the nested
 * FieldsAnalysisUpdateClosure2x2x1 relation holds.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object FieldsAnalysisUpdateClosure2x2 : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k: K, c1: C, f: F, c2: C): RmlRelationExpression = with(builder) {
    // exist wraps the nested relation so that any extra variables it binds are quantified away;
    // note that it receives k last, after c2, unlike this invoke's order.
    cumulativeReached(s, k) * exist(FieldsAnalysisUpdateClosure2x2x1(builder, s, c1, f, c2, k))
  }
}
