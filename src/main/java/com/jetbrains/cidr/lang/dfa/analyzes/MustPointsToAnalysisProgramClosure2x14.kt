/*
 * Builds an expression that pairs the current-function relation on m with the input heap relation
 * over c1, f and c2, all inside the passed builder.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object MustPointsToAnalysisProgramClosure2x14 : Function5<ExpressionBuilder, M, C, F, C, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, m: M, c1: C, f: F, c2: C): RmlRelationExpression {
    // m appears only in the curFunction term and is not passed into currentInputHeapPT.
    return with(assign) { GlobalInput.curFunction(m) * currentInputHeapPT(c1, f, c2) }
  }
}
