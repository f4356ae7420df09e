/*
 * Returns the analysis's NewInputHeap relation with c1, f and c2 passed in parameter order, so
 * callers get it as an expression over those three builder variables.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class MustPointsToAnalysisIterateClosure2x1x1x19(private val analysis: MustPointsToAnalysis) : (ExpressionBuilder, C, F, C) -> RmlRelationExpression {
  override fun invoke(unite: ExpressionBuilder, c1: C, f: F, c2: C): RmlRelationExpression = with(unite) { analysis.NewInputHeap(c1, f, c2) }
}
