/*
 * Builds an expression over m1, k1, m2 and k2 that requires curFunction(m1) and relates m2 to the
 * pair k1, k2 through some s.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object CallsAnalysisFinishClosure2x4 : (ExpressionBuilder, M, K, M, K) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, m1: M, k1: K, m2: M, k2: K): RmlRelationExpression =
    with(builder) {
      // s is existential, so one shared s must satisfy both callContext(s, k1, k2) and
      // callExpression(s, m2, some), and s is dropped from the result.
      GlobalInput.curFunction(m1) * exist { s: S ->
        callContext(s, k1, k2) * callExpression(s, m2, some)
      }
    }
}
