/*
 * Builds an RML relation expression by wrapping the relation from
 * ConditionsAnalysisInitClosure2x4x1 in the builder's exist quantifier.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object ConditionsAnalysisInitClosure2x4 : (ExpressionBuilder, O, N) -> RmlRelationExpression {
  override fun invoke(b: ExpressionBuilder, o: O, n: N): RmlRelationExpression =
    with(b) {
      // Arguments are forwarded as (b, n, o), the reverse of this function's own o, n order.
      exist(ConditionsAnalysisInitClosure2x4x1(b, n, o))
    }
}
