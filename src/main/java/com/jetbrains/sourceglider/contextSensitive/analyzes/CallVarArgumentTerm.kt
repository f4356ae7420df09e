/*
 * Builds, per V value passed in, a term joining callVarArgument on the captured s2, o and n with
 * incomingPTAll on s2, i2, that value and c; CumulativeReachedTerm passes an instance to exist.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.N
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class CallVarArgumentTerm(
  val unite: ExpressionBuilder, val s2: S, val o: O,
  val n: N, val i2: K, val c: C
) : (V) -> RmlRelationExpression {
  override fun invoke(v2: V): RmlRelationExpression {
    val expression = with(unite) {
      with(GlobalInput) {
        // s2 and v2 appear in both factors; i2 and c reach only incomingPTAll, and o and n reach
        // only callVarArgument.
        callVarArgument(s2, o, n, v2) * incomingPTAll(s2, i2, v2, c)
      }
    }
    return expression
  }
}
