package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

// IncomingEscape(s, v1, v2, g): entering the reached statement s, v1 holds a reference to the local variable v2 (g: a
// reference into memory v2 owns, GSL owner/pointer, rather than v2's address). The points-to analysis carries the
// reference constants over assignments and jumps, which the old analysis did here by itself.
internal object EscapeAnalysisProgramClosure2x1 : (ExpressionBuilder, S, V, V, B) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, s: S, v1: V, v2: V, g: B): RmlRelationExpression = with(assign) {
        // k and c are projected out, so a tuple holds when v1 may reference v2 in any reached
        // context through any constant. g is true exactly when c is a gSLLocalReference. The same
        // (v1, v2) can therefore appear with both values of g.
        exist { k: K, c: C ->
            reached(s, k) *
                    incomingPT(s, k, v1, c) *
                    GlobalInput.varLocalReference(c, v2) *
                    equivalent(g, GlobalInput.gSLLocalReference(c))
        }
    }
}
