/*
 * Builds an expression pairing ph1 and field f with ph2: some n must follow
 * NewInputHeapAccess(some, ph1, f) under order with CurPlaceholders and also satisfy
 * placeholderValue(n, ph2).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class MustPointsToAnalysisIterateClosure2x1x1x15(private val analysis: MustPointsToAnalysis) : (ExpressionBuilder, C, F, C) -> RmlRelationExpression {
  /**
   * Because exist binds n, only ph1, f and ph2 stay free in the result.
   */
  override fun invoke(assign: ExpressionBuilder, ph1: C, f: F, ph2: C): RmlRelationExpression = with(assign) { exist { n: N -> order(analysis.NewInputHeapAccess(some, ph1, f), n, 100, analysis.CurPlaceholders).times(GlobalInputGlobal.placeholderValue(n, ph2)) } }
}
