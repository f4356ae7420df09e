/*
 * Builds a relation over a method and a constant as the conjunction of three facts: the method is
 * the current function, the owning analysis marks the constant as a leaked substituted constant,
 * and the constant is a placeholder value.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Placeholder values of the current function whose substituted constant is leaked.
 */
internal class MustPointsToAnalysisProgramClosure2x6(
  private val owner: MustPointsToAnalysis,
) : (ExpressionBuilder, M, C) -> RmlRelationExpression {
  override fun invoke(b: ExpressionBuilder, m: M, c: C): RmlRelationExpression = with(b) {
    // The owner's relation is read through the instance, so the closure must be built with the
    // analysis whose LeakedConstSubstituted result it should use.
    GlobalInput.curFunction(m) * owner.LeakedConstSubstituted(c) * GlobalInputGlobal.placeholderValue(some, c)
  }
}
