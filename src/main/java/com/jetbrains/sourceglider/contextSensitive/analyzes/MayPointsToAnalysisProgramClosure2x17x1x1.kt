/*
 * Builds a relation over (s, k) that holds for every globalStmt s, or when startStmt2 links s and
 * k to some o that is an externalCall.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function3

internal object MayPointsToAnalysisProgramClosure2x17x1x1 : Function3<ExpressionBuilder, S, K, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, s: S, k: K) = with(assign) {
    // k constrains only the second alternative. In the first one, any k is paired with a global s.
    GlobalInput.globalStmt(s) + exist { o: O -> startStmt2(some, o, s, k) * GlobalInput.externalCall(o) }
  }
}
