/*
 * Given a builder, m and c, joins with * the curFunction term for m,
 * analysis.FunctionResultPTSubstituted(c), a forAll over
 * ParametersSubstitutorAnalysisProgramClosure2x6x1 and an exist over
 * ParametersSubstitutorAnalysisProgramClosure2x6x2. The analysis given to the constructor is
 * reused on every invocation.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class ParametersSubstitutorAnalysisProgramClosure2x6(private val analysis: ParametersSubstitutorAnalysis) : Function3<ExpressionBuilder, M, C, RmlRelationExpression> {
  override fun invoke(anonymous: ExpressionBuilder, m: M, c: C): RmlRelationExpression {
    // The builder received as anonymous is passed as this to both nested terms. The forAll term
    // also receives analysis and c.
    return anonymous.run { GlobalInput.curFunction(m) * analysis.FunctionResultPTSubstituted(c) * forAll(ParametersSubstitutorAnalysisProgramClosure2x6x1(this, analysis, c)) * exist(ParametersSubstitutorAnalysisProgramClosure2x6x2(this)) }
  }
}
