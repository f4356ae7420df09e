/*
 * Builds a relation expression over a statement s, two C values and a field f: the forAll over one
 * helper closure is combined by + with a placeholderValue check on c2, and that result is combined
 * by * with the negation of an exist over a second helper closure.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object FieldsAnalysisInitFiltersClosure2x3 : (ExpressionBuilder, S, C, F, C) -> RmlRelationExpression {
    override fun invoke(
        e: ExpressionBuilder,
        s: S,
        c1: C,
        f: F,
        c2: C
    ): RmlRelationExpression {
        return e.run {
            e.run {
                e.run { forAll(FieldsAnalysisInitFiltersClosure2x3x1(e, s, f, c1, c2)) } + e.run { GlobalInputGlobal.placeholderValue(some, c2) }
            } * e.run {
                // The second helper takes c2 before f and c1 after it, the reverse of the first
                // helper's (s, f, c1, c2) order, so keep that order if either helper's parameters
                // change.
                e.run { !e.run { exist(FieldsAnalysisInitFiltersClosure2x3x2(e, s, c2, f, c1)) } }
            }
        }
    }
}
