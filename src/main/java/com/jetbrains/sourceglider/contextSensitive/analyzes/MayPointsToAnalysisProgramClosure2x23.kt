/*
 * Builds a relation over s, v, c and p that holds when some statement jumps to s and the owner's
 * ComparisonWithConstBranch relation holds for s, v, c and p.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.P
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToAnalysisProgramClosure2x23(private val owner: MayPointsToAnalysis) :
	Function5<ExpressionBuilder, S, V, C, P, RmlRelationExpression> {

  override fun invoke(assign: ExpressionBuilder, s: S, v: V, c: C, p: P): RmlRelationExpression {
    // prev is bound only inside exist, so the result has no prev column, and * joins jump with the
    // branch relation on their shared s.
    return with(assign) {
      // some predecessor jumps to s, and s is a comparison branch with a constant
      exist { prev: S ->
        jump(prev, s) *
          owner.ComparisonWithConstBranch(
            s,
            v,
            c,
            p
          )
      }
    }
  }
}
