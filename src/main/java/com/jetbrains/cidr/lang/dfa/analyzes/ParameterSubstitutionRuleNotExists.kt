/*
 * Supplies the per-T body that ParametersSubstitutorAnalysisProgramClosure2x5 places inside
 * not(exist(...)). It multiplies GlobalInput.localVar for v and t with
 * GlobalInputGlobal.referenceType of t.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * v is fixed per instance; only t is quantified.
 */
internal class ParameterSubstitutionRuleNotExists(private val assign: ExpressionBuilder, private val v: V) : (T) -> RmlRelationExpression {
  override operator fun invoke(t: T) =
    assign.run { GlobalInput.localVar(v, t) * GlobalInputGlobal.referenceType(t) }
}
