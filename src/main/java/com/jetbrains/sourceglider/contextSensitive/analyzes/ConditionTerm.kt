/*
 * Builds, per pair of O and B values, a term of three factors (callConditionArgument,
 * conditionHolds and boolToInt) that share o2 and b; CumulativeReachedTerm passes an instance to
 * exist.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.N
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class ConditionTerm(
  val unite: ExpressionBuilder, val o: O, val n: N,
  val s2: S, val i2: K, val c: C
) : (O, B) -> RmlRelationExpression {
  override fun invoke(o2: O, b: B): RmlRelationExpression {
    val expression = with(unite) {
      with(GlobalInput) {
        // The first factor takes some where a captured S value could go, while s2 goes only to
        // conditionHolds; b links conditionHolds to boolToInt with c.
        callConditionArgument(some, o, n, o2) * conditionHolds(s2, i2, o2, b) * boolToInt(b, c)
      }
    }
    return expression
  }
}
