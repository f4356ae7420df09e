/*
 * Stateless object that wraps ParametersSubstitutorAnalysisProgram81 in exist. Its parameters are
 * reordered from (o, f, mPrev) to the constructor order (f, o, mPrev).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

object ParametersSubstitutorAnalysisProgramClosure2x8 : Function4<ExpressionBuilder, O, F, M, RmlRelationExpression> {
  override fun invoke(anonymous: ExpressionBuilder, o: O, f: F, mPrev: M): RmlRelationExpression {
    // s1 and v remain the open parameters of the function given to exist.
    return anonymous.run { exist(ParametersSubstitutorAnalysisProgram81(this, f, o, mPrev)) }
  }
}
