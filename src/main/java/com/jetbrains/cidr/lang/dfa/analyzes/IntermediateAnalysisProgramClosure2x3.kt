/*
 * Builds, for a given m and k, a rule over every n, c1, c2 and p: if the nested closure holds, or
 * some n1 and n2 satisfy dependentCondition2 with c1 and c2 reached through inputMustPT, then some
 * b must satisfy comparisonBool and binaryExpansion.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.analyses.comparisonBool
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object IntermediateAnalysisProgramClosure2x3 : Function3<ExpressionBuilder, M, K, RmlRelationExpression> {
  override fun invoke(builder: ExpressionBuilder, m: M, k: K): RmlRelationExpression = with(builder) {
    // The nested closure receives c2 before c1, following its own parameter order rather than this
    // lambda's.
    forAll<N, C, C, P> { n, c1, c2, p ->
      implies((exist(IntermediateAnalysisProgramClosure2x3x1x1(builder, m, c2, p, n, c1))
              + exist<N, N> { n1, n2 ->
                dependentCondition2(m, n1, n2, p, n) * inputMustPT(m, n1, c1) * inputMustPT(m, n2, c2)
              }),
              exist<B> { b -> comparisonBool(c1, c2, p, b) * binaryExpansion(k, n, b) })
    }
  }
}
