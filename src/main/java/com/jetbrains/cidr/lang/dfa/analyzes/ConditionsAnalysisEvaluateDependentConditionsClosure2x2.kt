/*
 * Builds one relation expression for the given n, c and p. It applies ConditionsWithPlaceholders1
 * with b.some in its first two positions, and joins that by b.plus with b.exist over a
 * PlaceholderRelation bound to the same n, c and p.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x2(private val analysis: ConditionsAnalysis)
  : (ExpressionBuilder, N, C, P) -> RmlRelationExpression {
  override fun invoke(b: ExpressionBuilder, n: N, c: C, p: P): RmlRelationExpression {
    return b.plus(
      b.invoke(analysis.ConditionsWithPlaceholders1, b.some, b.some, n, c, p),
      b.exist(PlaceholderRelation(b, n, c, p)))

  }

}
