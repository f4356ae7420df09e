/*
 * Narrows incomingHeapPT to the (s, k) pairs that were reached. The object has no state and takes
 * six arguments, with the builder first.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object ConditionsAnalysisFinishClosure2x6 :
    Function6<ExpressionBuilder, S, K, C, F, C, RmlRelationExpression> {
    override fun invoke(b: ExpressionBuilder, s: S, k: K, c1: C, f: F, c2: C): RmlRelationExpression = with(b) {
        // c1 and c2 share the type C, so the compiler cannot catch them being swapped. They are
        // passed around f in the order they arrive.
        reached(s, k) * incomingHeapPT(s, k, c1, f, c2)
    }
}
