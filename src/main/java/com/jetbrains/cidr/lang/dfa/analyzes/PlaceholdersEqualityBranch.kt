/*
 * Gives the fallback branch of MustPointsToAnalysisIterateClosure2x1x1x7 as a comparison requiring
 * ph and c to be equal, built directly as an RmlVariableComparisonExpr with EQ over the argument
 * of each, with no relation lookup.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class PlaceholdersEqualityBranch(
  internal val ph: C,
  internal val c: C
) :
  (ExpressionBuilder) -> RmlRelationExpression {
  override fun invoke(rml: ExpressionBuilder): RmlRelationExpression {
    return RmlVariableComparisonExpr(ph.argument, c.argument, AttributeBinOp.EQ)
  }
}
