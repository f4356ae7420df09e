/*
 * Builds, inside the passed expression builder, the varMayPointsTo relation for v with
 * unknownConst as its target; the object is stateless, so one instance serves every call.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object MustPointsToAnalysisProgramClosure2x12 : Function2<ExpressionBuilder, V, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, v: V): RmlRelationExpression {
    return with(assign) { varMayPointsTo(v, unknownConst) }
  }
}
