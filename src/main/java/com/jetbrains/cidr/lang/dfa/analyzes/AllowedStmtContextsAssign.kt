package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Update rule for AllowedStmtContexts at each (s, k). A statement with no incoming jump passes the
 * first factor whether or not the first existential holds.
 */
internal class AllowedStmtContextsAssign(val analysis: ConditionsAnalysis) : Function3<ExpressionBuilder, S, K, RmlRelationExpression> {

    override fun invoke(b: ExpressionBuilder, s: S, k: K): RmlRelationExpression = with(b) {
        // either there is no jump(_, s) or the first existential holds,
        // and in any case the second existential must not hold
        (b.not(jump(some, s)) + b.exist(ConditionsAnalysisFinishClosure2x2x1x1x1(b, s, analysis, k))) *
            b.not(b.exist(ConditionsAnalysisFinishClosure2x2x1x1x2(b, analysis, s, k)))
    }
}
