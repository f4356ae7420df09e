/*
 * Builds a filter for call statement s to callee m across contexts k1 and k2. The filter requires
 * analysis.DependentConditionsFilter to hold. It also requires that each dependent condition of m,
 * over n1, n2, p and n, be matched by points-to values c1 and c2 of n1 and n2 in s under k1,
 * together with a binary expansion b of k2 at n, that pass analysis.ComparisonWithPlaceholders.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Every dependent condition of the call must be satisfied by the input points-to values, evaluated without semi-naive optimisation.
internal class CallsAnalysisUpdateClosure2x10(private val analysis: CallsAnalysis) : (ExpressionBuilder, S, M, K, K) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, m: M, k1: K, k2: K): RmlRelationExpression = builder.run {
    disableSemiNaive {
      // Because of the implication, the forAll holds trivially when m has no dependentCondition
      // tuples, so only the DependentConditionsFilter term constrains the result then.
      times(invoke(analysis.DependentConditionsFilter, s, m, k1, k2), forAll { n1: N, n2: N, n: N, p: P ->
        implies(
          invoke(dependentCondition2, m, n1, n2, p, n),
          exist { b: B, c1: C, c2: C ->
            times(times(times(invoke(inputPT, s, k1, m, n1, c1), invoke(inputPT, s, k1, m, n2, c2)),
                        invoke(binaryExpansion, k2, n, b)),
                  invoke(analysis.ComparisonWithPlaceholders, k1, c1, c2, p, b))
          })
      })
    }
  }
}
