/*
 * Builds the heap relation for c1, f and c2 as the input heap entries plus, where the analysis's
 * OverflownHeapPT holds for c1 and f, any c2 in possibleValues.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Keeps the analysis so that its OverflownHeapPT relation can be reached.
 */
internal class MustPointsToAnalysisProgramClosure2x15(private val analysis: MustPointsToAnalysis) : Function4<ExpressionBuilder, C, F, C, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, c1: C, f: F, c2: C): RmlRelationExpression {
    return with(assign) { currentInputHeapPT(c1, f, c2) + analysis.OverflownHeapPT(c1, f) * possibleValues(c2) }
  }
}
