/*
 * Builds the relation for a given M and N, with v, analysis and c fixed at construction;
 * ParametersSubstitutorAnalysisProgramClosure2x5 wraps it in exist. The product multiplies the
 * current function and privateFunction of m, GlobalInputGlobal.parameter for m, n and v,
 * FunctionArgumentPTSubstituted for m, n and c, and a forAll over ParameterSubstitutionRuleImplies
 * built from the same m, n and c.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class ParameterSubstitutionRuleExists(private val assign: ExpressionBuilder, private val v: V, private val analysis: ParametersSubstitutorAnalysis, private val c: C) : (M, N) -> RmlRelationExpression {

  override operator fun invoke(m: M, n: N) = assign.run {
    // The same m, n and c go into both the FunctionArgumentPTSubstituted factor and the forAll
    // body.
    GlobalInput.curFunction(m) * privateFunction(m) * GlobalInputGlobal.parameter(m, n, v, some) *
        analysis.FunctionArgumentPTSubstituted(some, m, some, n, c) *
        forAll(ParameterSubstitutionRuleImplies(assign, analysis, m, n, c))
  }
}
