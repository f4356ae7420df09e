/*
 * Builds a relation expression that multiplies cumulativeReached(s, k) by an existential over the
 * expression produced by FieldsAnalysisUpdateClosure2x13x1.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

object FieldsAnalysisUpdateClosure2x13 : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
  override operator fun invoke(unite: ExpressionBuilder, s: S, k: K, v: V, c: C): RmlRelationExpression {
    // The helper takes v before k, unlike invoke's own parameter order.
    return with(unite) { cumulativeReached(s, k) * exist(FieldsAnalysisUpdateClosure2x13x1(unite, s, v, k, c)) }
  }

}
