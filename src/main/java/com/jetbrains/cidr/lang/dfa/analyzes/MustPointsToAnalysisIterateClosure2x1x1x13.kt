/*
 * Pairs each (ph, f) in the analysis's RecursivePlaceholders relation with every possible value c.
 * This is a plain cross product, because c shares no variable with ph or f.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class MustPointsToAnalysisIterateClosure2x1x1x13(private val analysis: MustPointsToAnalysis) :
  (ExpressionBuilder, C, F, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, ph: C, f: F, c: C): RmlRelationExpression =
    with(builder) {
      analysis.RecursivePlaceholders(ph, f) * possibleValues(c)
    }
}
