/*
 * Captures a builder and an M value so that a function of s and k yields startStmt2 for m, some, s
 * and k, joined with reached(s, k).
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * State here is the captured assign and m, fixed at construction, rather than an owner analysis;
 * each invoke reuses them.
 */
internal class MayPointsToAnalysisProgramClosure2x26x1x1(private val assign:ExpressionBuilder,private val m:M) : Function2<S, K, RmlRelationExpression> {
  override fun invoke(s: S, k: K): RmlRelationExpression {
    return with(assign) {
      startStmt2(m, some, s, k) *
        reached(s, k)
    }
  }
}
