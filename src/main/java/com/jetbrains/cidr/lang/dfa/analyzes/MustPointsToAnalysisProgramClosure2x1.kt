/*
 * Builds a relation over statement s and value v that holds when some statement next reached from
 * s by jump has valueUsed(next, v).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.valueUsed
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object MustPointsToAnalysisProgramClosure2x1 : (ExpressionBuilder, S, V) -> RmlRelationExpression {
  override fun invoke(assign: ExpressionBuilder, s: S, v: V): RmlRelationExpression {
    return with(assign) {
      // Because next is bound by exist, the result keeps only s and v.
      exist { next: S ->
        jump(s, next) * valueUsed(next, v)
      }
    }
  }
}
