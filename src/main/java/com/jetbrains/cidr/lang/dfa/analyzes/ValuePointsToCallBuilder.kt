/*
 * For S and O values bound by rml.exist, requires the assignmentFromCall fact over s, v and o,
 * then takes one of two alternatives joined by +: an unresolvedCall on o together with
 * possibleValues for c, or an existential built by ValuePointsToUnresolvedBuilder.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class ValuePointsToCallBuilder(
  private val rml: ExpressionBuilder,
  private val v: V,
  private val c: C,
  private val analysis: MustPointsToAnalysis,
) :
  (S, O) -> RmlRelationExpression {
  override fun invoke(
    s: S,
    o: O
  ): RmlRelationExpression {
    return with(rml) {
      rml(GlobalInput.assignmentFromCall, s, v, o) * (
        rml(unresolvedCall, rml.some, o)  * rml(possibleValues, c) +
          rml.exist(ValuePointsToUnresolvedBuilder(rml, o, analysis, c, s, v))
        )
    }
  }
}
