/*
 * Builds a relation over k, c1 and c2 as the sum of two terms, each a product of conditions.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object CallsAnalysisInitClosure2x2 : (ExpressionBuilder, K, C, C) -> RmlRelationExpression {
  override fun invoke(unite: ExpressionBuilder, k: K, c1: C, c2: C): RmlRelationExpression =
    with(unite) {
      val c1EqC2 = c1 equals c2
      val c1IsTemp = c1 equals const<C>("\$localRefToTempObj")
      // Either c1 equals c2 and c1 is not the \$localRefToTempObj constant, or binaryExpansion
      // holds for k with "0" and true and some witness satisfies CallsAnalysisInitClosure2x2x1.
      plus(
        times(c1EqC2, not(c1IsTemp)),
        times(binaryExpansion(k, const<N>("0"), const<B>(true)), exist(CallsAnalysisInitClosure2x2x1(unite, c1, c2))),
      )
    }
}
