/*
 * Wraps an rml.exist around MustPointsToAnalysisIterateClosure2x1x1x6x1, handing it the incoming
 * rml, m, o, ph2 and c2 unchanged; the object holds no state, so its single instance can be called
 * repeatedly.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object MustPointsToAnalysisIterateClosure2x1x1x6 : (ExpressionBuilder, M, O, C, C) -> RmlRelationExpression {
  override fun invoke(
    rml: ExpressionBuilder,
    m: M,
    o: O,
    ph2: C,
    c2: C
  ): RmlRelationExpression {
    return rml.exist(MustPointsToAnalysisIterateClosure2x1x1x6x1(rml, m, o, ph2, c2))
  }
}
