/*
 * Returns GlobalInput.referenceBoxing for s, v and c as is. This gives it the same
 * (ExpressionBuilder, S, V, C) function type as the filter closure, so either can be passed where
 * that type is expected.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object CppMayPointsToAnalysisProgramClosure2x2 : (ExpressionBuilder, S, V, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, v: V, c: C): RmlRelationExpression = with(builder) {
    GlobalInput.referenceBoxing(s, v, c)
  }
}
