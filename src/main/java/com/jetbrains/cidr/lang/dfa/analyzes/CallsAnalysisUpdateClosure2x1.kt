/*
 * Builds one relational expression for an update step: the product of cumulativeReached on s and k
 * with an existential over the inner closure CallsAnalysisUpdateClosure2x1x1.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Unite rule: the statement is reached in context k and the nested existential part holds.
internal object CallsAnalysisUpdateClosure2x1 : (ExpressionBuilder, S, K, M, N, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k: K, m: M, n: N, c: C): RmlRelationExpression = builder.run {
    // The inner closure takes its arguments in the order m, n, s, c, k, not this method's order,
    // so any change to its signature must keep this call in step.
    times(invoke(cumulativeReached, s, k), exist(CallsAnalysisUpdateClosure2x1x1(builder, m, n, s, c, k)))
  }
}
