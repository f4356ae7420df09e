/*
 * Builds, as a function object, a relation expression saying that for all n1, n2, c and p,
 * dependentCondition1 implies an existential formed from every input and the stored analysis.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class CallsAnalysisUpdateClosure2x9(private val analysis: CallsAnalysis) : (
  ExpressionBuilder, S, M, K, K
) -> RmlRelationExpression {
  override fun invoke(
    builder: ExpressionBuilder,
    s: S,
    m: M,
    k1: K,
    k2: K
  ): RmlRelationExpression {
    // The quantified formula is built inside the disableSemiNaive block, whose result is returned.
    return builder.disableSemiNaive {
      // Argument order differs: the condition takes m, n1, c, p, n2, while the existential gets s,
      // k1, m, n1, analysis, c, p, k2, n2.
      builder.forAll { n1: N, n2: N, c: C, p: P ->
        builder.implies(
          builder.invoke(
            dependentCondition1,
            m,
            n1,
            c,
            p,
            n2
          ),
          builder.exist(CallsAnalysisUpdateClosure2x9x1x1x1(builder, s, k1, m, n1, analysis, c, p, k2, n2))
        )
      }
    }
  }
}
