/*
 * Pairs the callExpression fact for an M and O with an existential over two C placeholders built
 * by FieldPointsToSubstituteBuilder; rml.exist in MustPointsToAnalysisIterateClosure2x1x1x8 calls
 * invoke with the M and O.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class FieldPointsToCallBuilder(
  private val rml: ExpressionBuilder,
  private val f: F,
  private val analysis: MustPointsToAnalysis,
  private val c1: C,
  private val c2: C,
) :
  (M, O) -> RmlRelationExpression {
  override fun invoke(
    m: M,
    o: O
  ): RmlRelationExpression {
    return with(rml) {
      // The inner builder receives this same m and o, so both terms share one M and O.
      rml(callExpression, rml.some, m, o) *
        rml.exist(FieldPointsToSubstituteBuilder(rml, m, f, analysis, o, c1, c2))
    }
  }
}
