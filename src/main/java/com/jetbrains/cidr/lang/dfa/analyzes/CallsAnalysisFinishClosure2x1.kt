/*
 * Builds, through the given ExpressionBuilder, an expression over m, k, v and c by multiplying
 * assignedGlobal(m, v) with an existential over s.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.outgoingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

object CallsAnalysisFinishClosure2x1 : (ExpressionBuilder, M, K, V, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, m: M, k: K, v: V, c: C): RmlRelationExpression =
    with(builder) {
      // s is bound only inside exist, so exitStmt, reached and outgoingPT are all tied to one
      // shared s, and s does not appear among the result's parameters.
      assignedGlobal(m, v) * exist { s: S ->
        InputRelations.exitStmt(m, s) * reached(s, k) * outgoingPT(s, k, v, c)
      }
    }
}
