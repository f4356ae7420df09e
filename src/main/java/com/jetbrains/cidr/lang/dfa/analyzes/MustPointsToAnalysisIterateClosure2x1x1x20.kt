/*
 * Selects placeholders c that occur as the target of a NewInputHeap entry, with both source and
 * field left as some.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class MustPointsToAnalysisIterateClosure2x1x1x20(private val analysis: MustPointsToAnalysis) : (ExpressionBuilder, C) -> RmlRelationExpression {
  override fun invoke(unite: ExpressionBuilder, c: C): RmlRelationExpression = with(unite) { analysis.NewInputHeap(some, some, c) }
}
