/*
 * Covers stores whose value is a variable or an expression, written through variable v1 into field
 * f of constants aliasing v1's pointee under k. Both forms share the points-to and aliasing prefix
 * and differ only in how c2 is chosen.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object FieldsAnalysisUpdateClosure2x5 : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k: K, c1: C, f: F, c2: C): RmlRelationExpression = with(builder) {
    // For storeVar, c2 is anything v2 points to before s; for storeExpr, no variable supplies the
    // value, so c2 ranges over all possibleValues. The + unions the two branches under the shared
    // prefix.
    cumulativeReached(s, k) * exist { v1: V, v2: V, c: C ->
      incomingPT(s, k, v1, c) *
        aliasingConsts(k, c, c1) *
        (
          GlobalInput.storeVar(s, v1, f, v2) * incomingPT(s, k, v2, c2) +
            GlobalInput.storeExpr(s, v1, f) * possibleValues(c2)
          )
    }
  }
}
