/*
 * Builds, per S value passed in, a term joining fieldFlow and incomingPTAll over that value and
 * the captured v, with some in the second position of each; o goes only to fieldFlow and c only to
 * incomingPTAll.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x8x2x1x1(
  val unite: ExpressionBuilder,
  private val v: V,
  private val o: O,
  private val c: C
) : (S) -> RmlRelationExpression {
  override fun invoke(s2: S): RmlRelationExpression {
    return with(unite) {
      // Only unite is a receiver here, unlike the Term classes that also open GlobalInput.
      fieldFlow(s2, v, some, o) * incomingPTAll(s2, some, v, c)
    }
  }
}
