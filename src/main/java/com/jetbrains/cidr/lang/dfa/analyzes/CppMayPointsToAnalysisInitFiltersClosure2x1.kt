/*
 * Builds outgoingPTFilter for s, v and c and keeps it only when s makes no callExpression, with
 * some, to any m for which assignedGlobal(m, v) holds.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.outgoingPTFilter
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object CppMayPointsToAnalysisInitFiltersClosure2x1 : (ExpressionBuilder, S, V, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, v: V, c: C): RmlRelationExpression = with(builder) {
    // The existential over m is negated as a whole, so a single matching m drops the tuple.
    outgoingPTFilter(s, v, c) * !(
      exist { m: M ->
        callExpression(s, m, some) * assignedGlobal(m, v)
      }
    )
  }
}
