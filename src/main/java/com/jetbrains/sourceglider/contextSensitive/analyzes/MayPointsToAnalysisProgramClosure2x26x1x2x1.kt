/*
 * Captures s, k, v and c and maps each candidate c2 to an implication: if c2 is in incomingPTAll
 * for s, k and v, then c2's argument must equal c's.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToAnalysisProgramClosure2x26x1x2x1(private val assign: ExpressionBuilder, private val s: S, private val k: K, private val v: V, private val c: C) : Function1<C, RmlRelationExpression> {
  override fun invoke(c2: C): RmlRelationExpression {
    return with(assign) {
      // The implication holds whenever c2 is not incoming. Example: if only c comes in, every c2
      // passes, but if some c' also arrives, c2 = c' yields false.
      incomingPTAll(s, k, v, c2).implies(
        RmlVariableComparisonExpr(c.argument, c2.argument, RmlVariableComparisonExpr.AttributeBinOp.EQ))
    }
  }
}
