/*
 * Builds the relation for an s1 and v: a GlobalInput.load of v by s1 under f, joined by * with
 * deletedPointerUsage(o, v, mPrev). It is excluded wherever some s2 satisfies
 * ParametersSubstitutorAnalysisProgram811. ParametersSubstitutorAnalysisProgramClosure2x8 builds
 * it and hands it to exist.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class ParametersSubstitutorAnalysisProgram81(private val assign: ExpressionBuilder, private val f: F, private val o: O, private val mPrev: M) : Function2<S, V, RmlRelationExpression> {
  override fun invoke(s1: S, v: V): RmlRelationExpression {
    // The builder in scope is passed as this to ParametersSubstitutorAnalysisProgram811, so the
    // nested term is built by the same builder.
    return assign.run { GlobalInput.load(s1, v, some, f) * deletedPointerUsage(o, v, mPrev) * not(exist(ParametersSubstitutorAnalysisProgram811(this, v, s1))) }
  }
}
