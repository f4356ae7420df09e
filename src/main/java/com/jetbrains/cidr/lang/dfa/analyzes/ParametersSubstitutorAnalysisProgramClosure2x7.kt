/*
 * Stateless object that wraps ParametersSubstitutorAnalysisProgram71 in exist. Its parameters come
 * in the order (o, v), but they are handed to the constructor of
 * ParametersSubstitutorAnalysisProgram71 as (v, o).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

object ParametersSubstitutorAnalysisProgramClosure2x7 : Function4<ExpressionBuilder, O, V, M, RmlRelationExpression> {
  override fun invoke(anonymous: ExpressionBuilder, o: O, v: V, mPrev: M): RmlRelationExpression {
    // v, o and mPrev are fixed here, leaving m, k and c as the only open parameters of the
    // function given to exist.
    return anonymous.run { exist(ParametersSubstitutorAnalysisProgram71(this, v, o, mPrev)) }
  }
}
