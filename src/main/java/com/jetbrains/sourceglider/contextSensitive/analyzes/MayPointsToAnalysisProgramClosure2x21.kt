/*
 * Wraps the owning analysis's ReachedUnconditionally as a three-argument function and builds it
 * inside the given ExpressionBuilder scope, so the DSL members are in reach while the relation is
 * built.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToAnalysisProgramClosure2x21(private val owner: MayPointsToAnalysis) : Function3<ExpressionBuilder, S, K, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, s: S, k: K): RmlRelationExpression {
    return with(assign) { owner.ReachedUnconditionally(s, k) }
  }
}
