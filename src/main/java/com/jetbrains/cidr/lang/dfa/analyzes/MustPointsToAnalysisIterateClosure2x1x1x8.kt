/*
 * Builds the field case for a pair of C values and a field f by wrapping FieldPointsToCallBuilder
 * in rml.exist, forwarding the analysis held here for its SubstitutePlaceholdersInsensitive
 * lookups.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class MustPointsToAnalysisIterateClosure2x1x1x8(
  private val analysis: MustPointsToAnalysis
) :
  (ExpressionBuilder, C, F, C) -> RmlRelationExpression {
  override fun invoke(
    rml: ExpressionBuilder,
    c1: C,
    f: F,
    c2: C
  ): RmlRelationExpression {
    return rml.exist(FieldPointsToCallBuilder(rml, f, analysis, c1, c2))
  }
}
