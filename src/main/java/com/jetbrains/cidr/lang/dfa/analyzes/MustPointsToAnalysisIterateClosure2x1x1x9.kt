/*
 * Builds the value case for a V and C by wrapping ValuePointsToCallBuilder in rml.exist; the
 * analysis given to the constructor is forwarded so its SubstitutePlaceholdersInsensitive and
 * ValueUsedNext relations are used further down.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class MustPointsToAnalysisIterateClosure2x1x1x9(
  private val analysis: MustPointsToAnalysis
) :
  (ExpressionBuilder, V, C) -> RmlRelationExpression {
  override fun invoke(
    rml: ExpressionBuilder,
    v: V,
    c: C
  ): RmlRelationExpression {
    return rml.exist(ValuePointsToCallBuilder(rml, v, c, analysis))
  }
}
