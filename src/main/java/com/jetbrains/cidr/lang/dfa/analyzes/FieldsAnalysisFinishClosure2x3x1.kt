/*
 * Builds, for a fixed field f, object o, context k and value c, the relation of statements s and
 * variables v at which s reads f involving v and o, and the field f of v's pointee may hold c.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class FieldsAnalysisFinishClosure2x3x1(
    private val assign: ExpressionBuilder,
    private val f: F,
    private val o: O,
    private val k: K,
    private val c: C,
) : (S, V) -> RmlRelationExpression {
    /**
     * A field that is also passed by reference to any call is excluded. If v may point to the
     * unknown constant in context k, the pair is removed.
     */
    override fun invoke(s: S, v: V): RmlRelationExpression = with(assign) {
        ((GlobalInput.fieldRead(s, v, f, o) * !GlobalInput.callFieldArgumentByReference(some, some, some, f, o)) *
                exist { cObj: C ->
                    incomingPT(s, k, v, cObj) * !incomingPT(s, k, v, unknownConst) *
                            incomingHeapPT(s, k, cObj, f, c)
                })
    }
}
