/*
 * Builds a sum of two terms for s, v and c. The first is integerConstant(c) combined with an exist
 * over c1 and p that compares c with c1. The second is comparisonWithConstNode against a C value
 * marked as an unknown constant.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.P
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstValue
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.reflect.full.createInstance

internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x5 : (ExpressionBuilder, S, V, C) -> RmlRelationExpression {
  override fun invoke(unite: ExpressionBuilder, s: S, v: V, c: C): RmlRelationExpression =
    with(unite) {
      // Because * binds tighter than +, the integerConstant factor covers only the exist term.
      // createInstance builds a new C on each call and throws unless C can be constructed without
      // arguments.
      GlobalInput.integerConstant(c) * exist { c1: C, p: P ->
        comparisonWithConstNode(s, v, c1, p) * compare(c, c1, p)
      } + comparisonWithConstNode(
        s,
        v,
        // constant domain value carrying the "unknown const" argument
        C::class.createInstance().also { it.argument = ConstValue("unknown const") },
        some
      )
    }
}
