/*
 * Gives, for each k, a constraint over fixed m, ph and f values, so the object can act as a per-k
 * body inside a larger expression.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Holds the builder and the m, ph and f captured from the enclosing expression, so invoke only
 * needs k.
 */
internal class FieldsAnalysisInitFiltersClosure2x2x1x1(
    private val builder: ExpressionBuilder,
    private val m: M,
    private val ph: C,
    private val f: F
) : (K) -> RmlRelationExpression {
    // A zero, false binary expansion of k implies the field was modified
    override fun invoke(k: K): RmlRelationExpression = with(builder) {
        // For every k whose binaryExpansion equals (0, false), modifiedHeapPT(m, k, ph, f, some)
        // must hold; any other k satisfies the implication trivially.
        binaryExpansion(k, const<N>("0"), const(false)).implies(modifiedHeapPT(m, k, ph, f, some))
    }
}
