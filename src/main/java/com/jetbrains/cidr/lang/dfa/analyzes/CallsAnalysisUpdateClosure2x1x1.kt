/*
 * Builds a relation over o for fixed m, n, s, c and k. Both parameter(m, n, some, some) and
 * callExpression(s, m, o) must hold, and argument n of o must yield c.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Captures every variable except o, giving a function of o alone, the shape the other closures
 * here pass to exist.
 */
internal class CallsAnalysisUpdateClosure2x1x1(
  private val unite: ExpressionBuilder,
  private val m: M,
  private val n: N,
  private val s: S,
  private val c: C,
  private val k: K,
) : (O) -> RmlRelationExpression {

  override fun invoke(o: O): RmlRelationExpression =
    with(unite) {
      // The sum offers three ways to yield c: a variable argument whose incoming value is c per
      // CallsUpdateVariable, a constant argument equal to c, or an expression argument with c
      // among possibleValues.
      times(
        times(GlobalInputGlobal.parameter(m, n, some, some), callExpression(s, m, o)),
        plus(
          plus(exist(CallsUpdateVariable(unite, o, n, s, k, c)), GlobalInput.callConstArgument(o, n, c)),
          times(GlobalInput.callExprArgument(o, n), possibleValues(c)),
        ),
      )
    }
}
