/*
 * Builds an expression over m, k and c as the sum of two terms inside an existential over s. The
 * first term requires functionStatement and cumulativeReached at s together with a return form.
 * The second term requires curFunction(m), either the injected CallsAnalysis's
 * FunctionWithMissingReturn or virtualMethod, and possibleValues(c).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class CallsAnalysisFinishClosure2x2(private val callsAnalysis: CallsAnalysis): (ExpressionBuilder, M, K, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, m: M, k: K, c: C): RmlRelationExpression {
    return with(builder) {
      // The three return forms are alternatives: a returned variable whose incomingPT at (s, k)
      // gives c, a returned expression, or a returned constant c. Only the variable case needs its
      // own exist over v.
      exist { s: S ->
        functionStatement(m, s) * cumulativeReached(s, k) * (
                exist { v: V -> GlobalInput.returnVarStmt(s, v, some) * incomingPT(s, k, v, c) } +
                GlobalInput.returnExpressionStmt(s, some) + GlobalInput.returnConstStmt(s, c, some)
                ) +
                GlobalInput.curFunction(m) * (
                        callsAnalysis.FunctionWithMissingReturn(m) + GlobalInputGlobal.virtualMethod(m)
                        ) * possibleValues(c)
      }
    }
  }
}
