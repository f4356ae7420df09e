/*
 * Chooses how a placeholder ph relates to c: when the placeholderValue fact holds for ph, the
 * inputMayPointsTo branch is used, otherwise ph and c are required to be equal.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object MustPointsToAnalysisIterateClosure2x1x1x7 : (ExpressionBuilder, M, O, C, C) -> RmlRelationExpression{
  override fun invoke(
    rml: ExpressionBuilder,
    m: M,
    o: O,
    ph: C,
    c: C
  ): RmlRelationExpression {
    // Else takes the whole If as its first argument, so PlaceholdersEqualityBranch is the fallback
    // when the placeholderValue condition fails.
    return rml.Else(
      rml.If(
        rml(GlobalInputGlobal.placeholderValue, rml.some, ph),
        MayPointsToIfBranch(m, o, ph, c)
      ),
      PlaceholdersEqualityBranch(ph, c)
    )
  }

}
