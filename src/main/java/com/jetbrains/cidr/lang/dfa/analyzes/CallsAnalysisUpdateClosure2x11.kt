/*
 * Builds an expression over statement s and contexts k1 and k2 by searching for a callee m. The
 * search joins cumulativeReached, callExpression and contextFilter with the two CallsAnalysis
 * filters, all of which share the same s, m, k1 and k2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// A reached call statement whose callee passes the context, dependent-conditions and aliasing filters.
internal class CallsAnalysisUpdateClosure2x11(private val analysis: CallsAnalysis) : (ExpressionBuilder, S, K, K) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k1: K, k2: K): RmlRelationExpression = builder.run {
    // m is quantified out, so the resulting relation keeps only s, k1 and k2, and any matching
    // callee suffices; the third callExpression argument is fixed to some.
    exist { m: M -> times(times(times(times(invoke(cumulativeReached, s, k1), invoke(callExpression, s, m, some)),
                                     invoke(contextFilter, m, k2)),
                               invoke(analysis.DependentConditionsFilter, s, m, k1, k2)),
                          invoke(analysis.AliasingFilter, s, m, k1, k2)) }
  }
}
