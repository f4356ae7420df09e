/*
 * Builds the update step for field values changed by a call: cumulativeReached(s, k1) is combined
 * with exist over ModifiedHeapExist, which maps the callee's heap writes onto constants in the
 * caller.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/** Field values modified by calls made at a reached statement. */
object FieldsAnalysisUpdateClosure2x9 : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
    /**
     * ModifiedHeapExist receives c2 before c1, matching its constructor, so c2 becomes the value
     * that ph2 is substituted by and c1 the constant that aliasing is checked against.
     */
    override fun invoke(builder: ExpressionBuilder, s: S, k1: K,
                        c1: C, f: F, c2: C): RmlRelationExpression =
        with(builder) { cumulativeReached(s, k1) * exist(ModifiedHeapExist(builder, s, k1, f, c2, c1)) }
}
