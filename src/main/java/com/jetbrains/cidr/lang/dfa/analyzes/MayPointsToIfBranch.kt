/*
 * Wraps the inputMayPointsTo fact for a fixed M, O, placeholder and C as a function of the
 * ExpressionBuilder, so it can be given as the If branch in
 * MustPointsToAnalysisIterateClosure2x1x1x7.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToIfBranch(
  internal val m: M,
  internal val o: O,
  internal val ph: C,
  internal val c: C
) :
  (ExpressionBuilder) -> RmlRelationExpression {
  override fun invoke(rml: ExpressionBuilder): RmlRelationExpression {
    return rml(inputMayPointsTo, m, o, ph, c)
  }
}
