/*
 * Builds an expression over s, k1 and k2 by multiplying callContext(s, k1, k2) with
 * curContextFilter(k1), so the filter is applied to the first K argument only.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.curContextFilter
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

object CallsAnalysisFinishClosure2x3 : (ExpressionBuilder, S, K, K) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k1: K, k2: K): RmlRelationExpression =
    with(builder) { callContext(s, k1, k2) * curContextFilter(k1) }
}
