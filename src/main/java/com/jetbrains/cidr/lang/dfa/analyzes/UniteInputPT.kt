/*
 * Argument given with inputPT to unite in UpdateLoop; for the given s, k, m, n2 and c2 it returns
 * an exist over O values, each body built by ExistCall.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object UniteInputPT : (ExpressionBuilder, S, K, M, N, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k: K, m: M, n2: N, c2: C): RmlRelationExpression {
    return builder.exist(ExistCall(builder, s, m, n2, k, c2))
  }
}
