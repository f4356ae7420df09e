/*
 * Supplies, as a function object, an expression that joins GlobalInput.curFunction for m with the
 * analysis's CurDependentCondition for o, block and n through b.times.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x20(
  private val analysis: ConditionsAnalysis
) : (ExpressionBuilder, M, O, B, N) -> RmlRelationExpression {

  override fun invoke(b: ExpressionBuilder, m: M, o: O, block: B, n: N): RmlRelationExpression {
    // m appears only in the curFunction term, and o, block and n appear only in the
    // CurDependentCondition term, so b.times is the only thing that ties them into one relation.
    return b.times(b.invoke(GlobalInput.curFunction, m),
                   b.invoke(analysis.CurDependentCondition, o, block, n))
  }
}
