package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// v->f := &rhs at [o], v pointing to memory of the caller (a placeholder); fields are no variables now, so the old
// "private field := &rhs" is this store into a field
class AssignmentLocalRelation(
    private val builder: ExpressionBuilder,
    private val rhs: V,
    private val o: O
) : (V) -> RmlRelationExpression {
    override fun invoke(v: V) = builder.run {
        // [c] is a reference to [rhs] stored into [f]. Some reached context must give [v] a
        // placeholder pointee: memory of the caller, not of this function.
        exist { s: S, f: F, c: C ->
            GlobalInput.storeConst(s, v, f, c) * GlobalInput.fieldWrite(s, v, f, o) * GlobalInput.varLocalReference(c, rhs) *
                    exist { k: K, ph: C -> reached(s, k) * incomingPT(s, k, v, ph) * GlobalInputGlobal.placeholderValue(some, ph) }
        }
    }
}
