/*
 * For a given v, joins GlobalInput.memoryRelease(s, v, some) and incomingPT(s, k, v, alloc) with a
 * negated exist over ExistingOtherAllocation. FieldsAnalysisUpdateClosure2x12 wraps this relation
 * in exist.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class ReleaseVariableRelation(
  private val builder: ExpressionBuilder,
  private val s: S,
  private val k: K,
  private val alloc: C,
  private val analysis: FieldsAnalysis
) : (V) -> RmlRelationExpression {
  override fun invoke(v: V): RmlRelationExpression {
    // Each call builds a fresh ExistingOtherAllocation bound to this v, so the negated exist is
    // formed separately for every v.
    return with(builder) {
      (GlobalInput.memoryRelease(s, v, some) *
       incomingPT(s, k, v, alloc)) *
      builder.not(exist(ExistingOtherAllocation(builder, alloc, analysis, s, k, v)))
    }
  }
}
