/*
 * Marks a T when complexType or volatileType holds for it; the two global input relations over the
 * same t are joined by +, so either one alone is enough.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CppPreludeAnalysisProgramClosure2x3 : Function2<ExpressionBuilder, T,
        RmlRelationExpression> {
  override operator fun invoke(builder: ExpressionBuilder, t: T): RmlRelationExpression = with(builder) {
    GlobalInputGlobal.complexType(t) + GlobalInputGlobal.volatileType(t)
  }
}
