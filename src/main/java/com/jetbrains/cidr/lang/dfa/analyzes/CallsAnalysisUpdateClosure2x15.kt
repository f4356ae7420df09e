/*
 * Builds a relation over S, K, V and C from modifiedGlobalsPT of the M reached through
 * callContext. The relation holds only where s is cumulatively reached under k1, and
 * substitutePlaceholders maps that relation's c1 onto the result's c.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object CallsAnalysisUpdateClosure2x15 : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
  override fun invoke(
    builder: ExpressionBuilder,
    s: S,
    k1: K,
    v: V,
    c: C
  ): RmlRelationExpression {
    return with(builder) {
      // m, k2 and c1 are projected out, so only s, k1, v and c remain; modifiedGlobalsPT is read
      // under k2 from callContext, not under k1.
      cumulativeReached(s, k1) * exist { m: M, k2: K, c1: C ->
        callContext(s, k1, k2) * modifiedGlobalsPT(m, k2, v, c1) *
          substitutePlaceholders(s, m, k1, c1, c)
      }
    }
  }
}
