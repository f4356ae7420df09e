/*
 * Builds, for a given k, a relation that holds when some v, c, p and n meet three parts joined
 * with times. The first is closure 2x3x1x1 applied to v. The second is an ordered dependent
 * condition (vn, c, p, n) on v's current dependent var vn. The third is a "<" subset comparison
 * from p and b to p2, where p2 compares c with constant "0" and bit b of n is missing from k's
 * binary expansion.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.analyses.comparison
import com.intellij.rml.dfa.api.rml.analyses.subsetComparison
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Subset conditions on a variable: a dependent condition compared with "<" against a block
// whose binary expansion bit is not set for the context.
object ConditionsAnalysisEvaluateSubsetConditionsClosure2x3 : (ExpressionBuilder, K) -> RmlRelationExpression {
  /**
   * The result depends on k only through the final binaryExpansion test; v, c, p and n bind all
   * the other parts.
   */
  override fun invoke(assign: ExpressionBuilder, k: K): RmlRelationExpression {
    return assign.exist { v: V, c: C, p: P, n: N ->
      assign.times(
        assign.times(
          assign.exist(ConditionsAnalysisEvaluateSubsetConditionsClosure2x3x1x1(assign, v)),
          assign.exist { vn: N ->
            assign.times(
              assign.invoke(curDependentVar, v, vn),
              assign.invoke(orderedDependentConditions1, vn, c, p, n)
            )
          }
        ),
        assign.exist { p2: P, b: B ->
          assign.times(
            assign.times(
              assign.invoke(
                subsetComparison,
                assign.const<P>("<"),
                assign.const(false),
                p,
                b,
                p2
              ),
              assign.invoke(comparison, assign.const<C>("0"), c, p2)
            ),
            assign.not(assign.invoke(binaryExpansion, k, n, b))
          )
        }
      )
    }
  }
}
