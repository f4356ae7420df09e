/*
 * Builds a relation over S, K, V and C for statements whose variable is assigned from a call. The
 * statement must be cumulatively reached under k. Some O linked to s and v by assignmentFromCall
 * then supplies values from one of two sources: varPossibleValues when the call is unresolved, or
 * the CumulativeCallPT relation of the supplied CallsAnalysis.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.analyses.varPossibleValues
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Each instance reads CumulativeCallPT from this one analysis.
 */
internal class CallsAnalysisUpdateClosure2x14(
  private val analysis: CallsAnalysis
) : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
  override fun invoke(
    builder: ExpressionBuilder,
    s: S,
    k: K,
    v: V,
    c: C
  ): RmlRelationExpression {
    return with(builder) {
      // Unresolved calls fall back to the variable's possible values
      cumulativeReached(s, k) * exist { o: O ->
        GlobalInput.assignmentFromCall(s, v, o) * ((unresolvedCall(builder.some, o) * varPossibleValues(v, c)) +
          analysis.CumulativeCallPT(o, k, c))
      }
    }
  }
}
