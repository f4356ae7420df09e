/*
 * Wraps the analysis's NewInputHeapAccess relation as a three-argument closure. It passes s, c and
 * f straight through, so the builder's variables map onto its columns in the declared order.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class MustPointsToAnalysisIterateClosure2x1x1x18(private val analysis: MustPointsToAnalysis) : (ExpressionBuilder, S, C, F) -> RmlRelationExpression {
  override fun invoke(unite: ExpressionBuilder, s: S, c: C, f: F): RmlRelationExpression = with(unite) { analysis.NewInputHeapAccess(s, c, f) }
}
