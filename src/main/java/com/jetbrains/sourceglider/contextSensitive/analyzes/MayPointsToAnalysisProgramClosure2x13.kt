/*
 * Builds a relation expression over (s1, i1, s2, i2) as the sum of three alternatives: a direct
 * jump with equal contexts, a case delegated to MayPointsToAnalysisProgramClosure2x13x1, and a
 * return out of method m back through its call site s3.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function5

internal object MayPointsToAnalysisProgramClosure2x13 : Function5<ExpressionBuilder, S, K, S, K, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, s1: S, i1: K, s2: S, i2: K) = with(assign) {
    // The first term keeps the context unchanged, so i1 must equal i2. The delegated term gets
    // assign, s1, s2 and i2 but never i1.
    jump(s1, s2) * (i1 equals i2) +
        exist(MayPointsToAnalysisProgramClosure2x13x1(assign, s1, s2, i2)) +
        // s1 leaves the method m that was called with context i1 from s3, and s3 jumps to s2
        exist { m: M, o: O, s3: S ->
          functionStatementWithContext(m, o, s1, i1) *
              GlobalInput.exitStmt(m, s1) *
              GlobalInput.callExpression(s3, m, o) *
              jump(s3, s2)
        }
  }
}
