/*
 * Builds the must-points-to fact for field f of c1 from the may-points-to facts: c2 is kept only
 * when it is the single may target and is not unknownConst.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object MustPointsToAnalysisProgramClosure2x10 : (ExpressionBuilder, C, F, C) -> RmlRelationExpression {
  override fun invoke(assign: ExpressionBuilder, c1: C, f: F, c2: C): RmlRelationExpression {
    return with(assign) {
      // For example, if c1.f may point to both a and b, forAll fails for each of them and no fact
      // results; with a alone, a is kept.
      fieldMayPointsTo(c1, f, c2) *
        forAll { c3: C -> fieldMayPointsTo(c1, f, c3) implies (c3 equals c2) } *
        !(c2 equals unknownConst)
    }
  }
}
