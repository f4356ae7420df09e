/*
 * Exposes the builder's callPT relation over O, K and C as a four-argument function value,
 * building it inside the given ExpressionBuilder scope.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object CallsAnalysisUpdateClosure2x13 : (ExpressionBuilder, O, K, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, o: O, k: K, c: C): RmlRelationExpression {
    return with(builder) { callPT(o, k, c) }
  }
}
