/*
 * Builds, per O value passed in, a term joining callCallArgument on the captured s2, o and n with
 * cumulativeCallPT on that value and c; CumulativeReachedTerm passes an instance to exist.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.N
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class CallCallArgumentTerm(
  val unite: ExpressionBuilder,
  val s2: S, val o: O, val n: N, val c: C
) : (O) -> RmlRelationExpression {
  override fun invoke(o2: O): RmlRelationExpression {
    val expression = with(unite) {
      with(GlobalInput) {
        // The same o2 feeds both factors, which ties them together.
        callCallArgument(s2, o, n, o2) * cumulativeCallPT(o2, c)
      }
    }
    return expression
  }
}
