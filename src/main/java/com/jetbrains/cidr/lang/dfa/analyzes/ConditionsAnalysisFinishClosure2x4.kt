/*
 * Narrows the incomingPT relation to the (s, k) pairs for which reached holds. It is a singleton
 * object with no state, and its builder comes first in the argument list.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object ConditionsAnalysisFinishClosure2x4 :
    Function5<ExpressionBuilder, S, K, V, C, RmlRelationExpression> {
    override fun invoke(b: ExpressionBuilder, s: S, k: K, v: V, c: C): RmlRelationExpression = with(b) {
        // Both relations receive the same s and k, so any v and c that pass must come from a pair
        // that was reached.
        reached(s, k) * incomingPT(s, k, v, c)
    }
}
