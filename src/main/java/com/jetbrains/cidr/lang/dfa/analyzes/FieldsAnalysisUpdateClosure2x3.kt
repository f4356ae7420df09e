/*
 * Supplies the allocation case of the field update relation, with the same (builder, s, k, c1, f,
 * c2) signature as its sibling cases. It uses only global input and possibleValues, never
 * points-to results, so it holds for every reached malloc site.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Fields of memory allocated by malloc and not deleted may hold any possible value
internal object FieldsAnalysisUpdateClosure2x3 : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k: K, c1: C, f: F, c2: C): RmlRelationExpression = with(builder) {
    // Each factor is joined with *, so a tuple needs all four: s reached under k, s a mallocCall
    // yielding c1, f outside memoryDeletedField, and c2 among possibleValues; the negation covers
    // only the field test.
    cumulativeReached(s, k) * GlobalInput.mallocCall(s, c1) * !GlobalInputGlobal.memoryDeletedField(f) * possibleValues(c2)
  }
}
