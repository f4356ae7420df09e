/*
 * Intersects the incoming heap points-to facts at s under k with the analysis's HeapPTFilter,
 * keeping only the triples that the filter accepts at s.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class FieldsAnalysisIterateHeapPTOverJumpsClosure2x1x1x3(private val analysis: FieldsAnalysis) : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
    override fun invoke(
        e: ExpressionBuilder,
        s: S,
        k: K,
        c1: C,
        f: F,
        c2: C
    ): RmlRelationExpression {
        return e.run {
            e.run { incomingHeapPT(s, k, c1, f, c2) } * e.run {
                // The filter is given no k, so for each K value at s the same triples are kept or
                // dropped.
                e.run { analysis.HeapPTFilter(s, c1, f, c2) }
            }
        }
    }

}
