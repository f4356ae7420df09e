/*
 * Keeps a context k from curContextFilter only when three negated tests all hold: no
 * subsetCondition leads from a bit set in k's binary expansion to one that is unset, k is not in
 * the analysis's UnsignedIntFilter, and "$this" has no nullPointer "==" dependent condition whose
 * nCond is set for k.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.analyses.curContextFilter
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.api.rml.nullPointer
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Contexts of the current context filter for which no subset condition breaks the binary expansion,
// the context is not an unsigned int, and "$this" has no "== null" dependent condition.
class ConditionsAnalysisEvaluateSubsetConditionsClosure2x4(private val analysis: ConditionsAnalysis) : (ExpressionBuilder, K) -> RmlRelationExpression {
  override fun invoke(assign: ExpressionBuilder, k: K): RmlRelationExpression {
    // The filter is joined outside disableSemiNaive, so only the negated block runs with
    // semi-naive evaluation turned off.
    return assign.times(
        assign.invoke(curContextFilter, k),
        assign.disableSemiNaive {
          // Example: if subsetCondition links (n1, b1) to (n2, b2), and k's expansion holds b1 at
          // n1 but not b2 at n2, the first exist is true and its not is false, so k is dropped
          // whatever the other two tests give.
          assign.times(
              assign.times(
                  assign.not(
                      assign.exist { n1: N, n2: N, b1: B, b2: B ->
                        assign.times(
                            assign.times(
                                assign.invoke(binaryExpansion, k, n1, b1),
                                assign.invoke(subsetCondition, n1, b1, n2, b2)
                            ),
                            assign.not(assign.invoke(binaryExpansion, k, n2, b2))
                        )
                      }
                  ),
                  assign.not(assign.invoke(analysis.UnsignedIntFilter, k))
              ),
              assign.not(
                  assign.exist { nVar: N, nCond: N ->
                    assign.times(
                        assign.times(
                            assign.invoke(
                                orderedDependentConditions1,
                                nVar,
                                assign.nullPointer,
                                assign.const<P>("=="),
                                nCond),
                            assign.invoke(curDependentVar, assign.const<V>("\$this"), nVar)),
                        assign.binaryExpansion(k, nCond)
                    )
                  }
              )
          )
        }
    )
  }
}
