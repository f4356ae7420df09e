/*
 * Mirrors the OrderedRelation wrapper but for NonOrderedBodyRelation: the relation object for
 * analysis, n, c and p goes to b.disableSemiNaive without being invoked, and that call's result is
 * returned.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x4(private val analysis: ConditionsAnalysis)
  : (ExpressionBuilder, N, C, P) -> RmlRelationExpression {
  override fun invoke(b: ExpressionBuilder,
                      n: N,
                      c: C,
                      p: P) = b.disableSemiNaive(NonOrderedBodyRelation(b, analysis, n, c, p))

}
