/*
 * Yields the (ph, f) pairs that appear in NewInputHeapAccess for some first argument but have no
 * NewInputHeap entry from ph through f.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class MustPointsToAnalysisIterateClosure2x1x1x16(private val analysis: MustPointsToAnalysis) : (ExpressionBuilder, C, F) -> RmlRelationExpression {
  /**
   * The body, with its negated term, is built inside disableSemiNaive rather than under semi-naive
   * evaluation.
   */
  override fun invoke(unite: ExpressionBuilder, ph: C, f: F): RmlRelationExpression = with(unite) { disableSemiNaive { analysis.NewInputHeapAccess(some, ph, f).times(analysis.NewInputHeap(ph, f, some).not()) } }
}
