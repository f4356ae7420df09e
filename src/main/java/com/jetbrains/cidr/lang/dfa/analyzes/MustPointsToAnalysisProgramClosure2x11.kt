/*
 * Builds the must-points-to fact for input o of m under placeholder ph from inputMayPointsTo: c is
 * kept only when it is the single may target for that triple and is not unknownConst.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object MustPointsToAnalysisProgramClosure2x11 : (ExpressionBuilder, M, O, C, C) -> RmlRelationExpression {
  override fun invoke(assign: ExpressionBuilder, m: M, o: O, ph: C, c: C): RmlRelationExpression {
    return with(assign) {
      // For example, if unknownConst is the only may target, forAll holds but the final factor
      // removes it, so nothing results.
      inputMayPointsTo(m, o, ph, c) *
        forAll { c2: C -> inputMayPointsTo(m, o, ph, c2) implies (c2 equals c) } *
        !(c equals unknownConst)
    }
  }
}
