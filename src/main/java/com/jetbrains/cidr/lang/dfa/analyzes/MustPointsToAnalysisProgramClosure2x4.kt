/*
 * Builds the relation of constants c that are the placeholderValue of some n for which
 * curDependentVar(some, n) holds; n is bound by exist, so the result ranges over c alone.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object MustPointsToAnalysisProgramClosure2x4 : Function2<ExpressionBuilder, C, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, c: C): RmlRelationExpression {
    return with(assign) {
      exist { n: N -> curDependentVar(some, n) * GlobalInputGlobal.placeholderValue(n, c) }
    }
  }
}
