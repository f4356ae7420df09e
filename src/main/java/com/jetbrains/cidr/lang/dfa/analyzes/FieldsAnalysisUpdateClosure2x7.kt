/*
 * Builds the update step for field copying by combining cumulativeReached(s, k) with exist over a
 * CopyFieldsBranch that is built from the same arguments.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/** Field values produced by field copying at a reached statement. */
object FieldsAnalysisUpdateClosure2x7 : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
    /**
     * All six parameters pass straight through: c1 is tied to v1's incoming points-to inside
     * CopyFieldsBranch, and c is the value argument of both of its branches.
     */
    override fun invoke(builder: ExpressionBuilder, s: S, k: K,
                        c1: C, f: F, c: C): RmlRelationExpression =
        with(builder) { cumulativeReached(s, k) * exist(CopyFieldsBranch(builder, s, f, k, c1, c)) }
}
