/*
 * Supplies a five-argument function that returns the ConstFalse expression built from s, k, v and
 * c, whatever those arguments are.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstFalse
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Declared as an object because it needs no owner analysis, unlike the class-based closures, so
 * one shared instance serves every call.
 */
internal object MayPointsToAnalysisProgramClosure2x22 : Function5<ExpressionBuilder, S, K, V, C, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, s: S, k: K, v: V, c: C): RmlRelationExpression {
    return with(assign) { ConstFalse(s, k, v, c) }
  }
}
