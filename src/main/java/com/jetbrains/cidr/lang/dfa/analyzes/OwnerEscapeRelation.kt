/*
 * A relation over s1, s2 and v2 for a fixed v and o. It requires that v is read at s2 at o, its
 * escape came from owner v2, s1 jumps to s2, and OwnerInvalidated holds for v2 at s1.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class OwnerEscapeRelation(
    private val builder: ExpressionBuilder,
    private val v: V,
    private val o: O,
    private val analysis: EscapeAnalysis
) : (S, S, V) -> RmlRelationExpression {
    override fun invoke(s1: S, s2: S, v2: V) = builder.run {
        // OwnerInvalidated is the relation reassigned by OwnerInvalidatedLoop, so this term
        // depends on that loop's result.
        GlobalInput.read(s2, v, o) * analysis.IncomingEscapeFromOwner(s2, v, v2) * jump(s1, s2) *
                analysis.OwnerInvalidated(s1, some, v2)
    }
}
