/*
 * Builds the relation for c1, f and c2 that requires both constants to equal unknownConst and
 * leaves f unconstrained through Any(f).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Any
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object MustPointsToAnalysisProgramClosure2x3 : Function4<ExpressionBuilder, C, F, C, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, c1: C, f: F, c2: C): RmlRelationExpression {
    // Each equality test compares the argument of c1 or c2 with the argument of unknownConst, so
    // the two tests apply to the two constants independently.
    return with(assign) {
      (RmlVariableComparisonExpr(c1.argument, unknownConst.argument, AttributeBinOp.EQ)
       * RmlVariableComparisonExpr(c2.argument, unknownConst.argument, AttributeBinOp.EQ)) *
      Any(f)
    }
  }
}
