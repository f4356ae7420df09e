/*
 * Builds, per M, O and N triple, the term used by closure 1x1x8x1. It joins startStmt2 and
 * parameter with a choice between an external-call condition and exist over CumulativeReachedTerm,
 * which in turn nests the other Term classes.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.N
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class StartStmtTerm(
  val unite: ExpressionBuilder,
  val s: S, val k: K, val v: V, val c: C
) : (M, O, N) -> RmlRelationExpression {
  override fun invoke(m: M, o: O, n: N): RmlRelationExpression {
    val expression =
      with(unite) {
        with(GlobalInput) {
          // Grouping: externalCall(o) multiplies only the inner sum of
          // not(unsignedIntTypeVariable(v)) and c compared against const "0". The exist branch is
          // added outside that product, and the whole sum then multiplies startStmt2 * parameter.
          startStmt2(m, o, s, k) * parameter(m, n, v, some) *
              (externalCall(o) * (not(unsignedIntTypeVariable(v)) + c.greaterEqu(const<C>("0"))) +
                  exist(CumulativeReachedTerm(unite, o, n, c)))
        }
      }
    return expression
  }
}
