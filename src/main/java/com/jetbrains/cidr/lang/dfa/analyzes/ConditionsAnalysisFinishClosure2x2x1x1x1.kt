/*
 * Builds, for a stored S value s and K value k, a relation over a statement prev that joins
 * `jump(prev, s)` and `analysis.AllowedStmtContexts(prev, k)` with `*`.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class ConditionsAnalysisFinishClosure2x2x1x1x1(
    private val builder: ExpressionBuilder,
    private val s: S,
    private val analysis: ConditionsAnalysis,
    private val k: K
) : (S) -> RmlRelationExpression {
    override fun invoke(prev: S): RmlRelationExpression {
        return with(builder) {
            // prev comes first in jump and s second. Both have type S, so reversing them would
            // compile unnoticed.
            jump(prev, s) * analysis.AllowedStmtContexts(prev, k)
        }
    }
}
