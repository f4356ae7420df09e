/*
 * Builds, per S and K pair, cumulativeReached times a sum of alternatives. Three of those
 * alternatives are nested Term objects handed to exist, which carry the captured o, n and c plus
 * the incoming s2 and i2. StartStmtTerm creates this with its own o, n and c.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.N
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class CumulativeReachedTerm(
  val unite: ExpressionBuilder,
  private val o: O, private val n: N, private val c: C
) : (S, K) -> RmlRelationExpression {
  override fun invoke(s2: S, i2: K): RmlRelationExpression {
    val expression = with(unite) {
      with(GlobalInput) {
        cumulativeReached(s2, i2) * (
            exist(CallVarArgumentTerm(unite, s2, o, n, i2, c)) +
                exist(CallCallArgumentTerm(unite, s2, o, n, c)) +
                exist(ConditionTerm(unite, o, n, s2, i2, c)) +
                callConstArgument(s2, o, n, c) *
                heapInsensitiveConstant(c) +
                callAllocArgument(s2, i2, o, n, c) +
                callExprArgument(s2, o, n)
            )
      }
    }
    return expression
  }
}
