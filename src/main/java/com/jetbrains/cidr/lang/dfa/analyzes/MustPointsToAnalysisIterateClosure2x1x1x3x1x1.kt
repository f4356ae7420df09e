/*
 * A per-source closure that captures the builder and v1, f, v2, c1 and c2. For a candidate src, it
 * requires copyFields(some, v1, f, v2), that v1 may point to c1, that v2 may point to src, and
 * that src.f may point to c2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class MustPointsToAnalysisIterateClosure2x1x1x3x1x1(private val unite: ExpressionBuilder, private val v1: V, private val f: F, private val v2: V, private val c1: C, private val c2: C) : (C) -> RmlRelationExpression {
  override fun invoke(src: C): RmlRelationExpression = with(unite) { copyFields(some, v1, f, v2).times(varMayPointsTo(v1, c1)).times(varMayPointsTo(v2, src)).times(fieldMayPointsTo(src, f, c2)) }
}
