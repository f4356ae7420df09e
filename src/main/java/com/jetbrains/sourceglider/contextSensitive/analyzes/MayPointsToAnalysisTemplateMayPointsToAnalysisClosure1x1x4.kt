/*
 * Builds an exist over v2 and prev of incomingPTAll, jump into s and comparisonWithVarBranch, for
 * the given s, v, c and p.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.P
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x4 : (
  ExpressionBuilder, S, V, C, P,
) -> RmlRelationExpression {
  override fun invoke(
    unite: ExpressionBuilder,
    s: S,
    v: V,
    c: C,
    p: P,
  ): RmlRelationExpression = with(unite) {
    // v2 and prev exist only inside this lambda and are never invoke parameters. some fills the K
    // slot of incomingPTAll, which the 1x1x21 closure fills with the caller's k.
    exist { v2: V, prev: S ->
      (incomingPTAll(prev, some, v2, c) * jump(prev, s)) * comparisonWithVarBranch(s, v, v2, p)
    }
  }
}
