/*
 * For one (s, k) pair, builds reached(s, k) joined by conjunction with the AllowedStmtContexts
 * relation of the analysis passed in.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisFinishClosure2x3(val analysis: ConditionsAnalysis) :
    Function3<ExpressionBuilder, S, K, RmlRelationExpression> {
    override fun invoke(b: ExpressionBuilder, s: S, k: K): RmlRelationExpression = with(b) {
        // Both parts must hold, so a pair where reached fails drops out even if
        // AllowedStmtContexts contains it.
        reached(s, k) * analysis.AllowedStmtContexts(s, k)
    }
}
