/*
 * Builds the per-target check that the closure hands to forAll, which calls it once for each
 * candidate constant bound as other and holds only where the implication holds for all of them.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.nullPointer
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// if v may point to other, then other is c or the null pointer
internal class MustPointsToAnalysisProgram2Lambda9Inner(private val builder: ExpressionBuilder, private val v: V, private val c: C) : Function1<C, RmlRelationExpression> {
  override fun invoke(other: C): RmlRelationExpression {
    return with(builder) {
      // An unrelated other makes the premise false, so only real targets are limited; targets {c,
      // null} pass, {c, d} fail at d.
      varMayPointsTo(
        v,
        other
      ) implies (RmlVariableComparisonExpr(other.argument, c.argument, AttributeBinOp.EQ) +
        RmlVariableComparisonExpr(other.argument, nullPointer.argument, AttributeBinOp.EQ))
    }
  }
}
