/*
 * Builds the relation for one field-copy case: the field values of v1's object are copied to v2's,
 * the incoming points-to facts for v1 and v2 are both required, and the value c is taken either
 * from possibleValues or from the incoming heap. FieldsAnalysisUpdateClosure2x7 wraps instances in
 * exist, leaving v1, v2 and c2 as the invoke parameters.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/** Field values copied from one variable's object to another's. */
class CopyFieldsBranch(private val builder: ExpressionBuilder, private val s: S, private val f: F,
                       private val k: K, private val c1: C, private val c: C) : (V, V, C) -> RmlRelationExpression {
    /**
     * s, f, k, c1 and c are fixed at construction, while v1, v2 and c2 come in per call; c2 links
     * the incoming points-to of v2 with the fallback heap lookup.
     */
    override fun invoke(v1: V, v2: V, c2: C): RmlRelationExpression =
        with(builder) {
            // Else(If(...), ...) picks PossibleValuesIf(c) when varValueUnknown(v2) holds and
            // IncomingHeapPtElse otherwise; both branch objects are functions of an
            // ExpressionBuilder rather than finished expressions.
            copyFields(s, v1, f, v2) * incomingPT(s, k, v1, c1) * incomingPT(s, k, v2, c2) *
                    Else(If(varValueUnknown(v2), PossibleValuesIf(c)), IncomingHeapPtElse(s, k, c2, f, c))
        }
}
