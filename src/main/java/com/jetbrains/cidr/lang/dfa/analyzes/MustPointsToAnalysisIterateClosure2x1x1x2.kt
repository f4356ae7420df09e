/*
 * Derives heap facts (c1, f, c2) from stores through some variable v that may point to c1. A
 * constant store names c2 directly, while an expression store allows any c2 in possibleValues.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Holds no state, so one shared instance serves every call.
 */
internal object MustPointsToAnalysisIterateClosure2x1x1x2 : (ExpressionBuilder, C, F, C) -> RmlRelationExpression {
  override fun invoke(unite: ExpressionBuilder, c1: C, f: F, c2: C): RmlRelationExpression = with(unite) { exist { v: V -> GlobalInput.storeConst(some, v, f, c2).times(varMayPointsTo(v, c1)).plus(GlobalInput.storeExpr(some, v, f).times(varMayPointsTo(v, c1)).times(possibleValues(c2))) } }
}
