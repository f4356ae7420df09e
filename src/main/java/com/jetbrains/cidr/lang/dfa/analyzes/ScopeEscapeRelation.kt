/*
 * A relation over s and v2 for a fixed v and o. It requires that v is read at s at o, reaches v2
 * from an owner or by reference, and v2 is out of scope at s.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class ScopeEscapeRelation(
    private val builder: ExpressionBuilder,
    private val v: V,
    private val o: O,
    private val analysis: EscapeAnalysis
) : (S, V) -> RmlRelationExpression {
    override fun invoke(s: S, v2: V) = builder.run {
        // Either escape path is enough; OutOfScope is checked on v2, not on v.
        GlobalInput.read(s, v, o) * (analysis.IncomingEscapeFromOwner(s, v, v2) +
                analysis.IncomingEscapeByReference(s, v, v2)) * analysis.OutOfScope(s, v2)
    }


}
