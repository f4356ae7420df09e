/*
 * Adds one assignment to a statement block, which recomputes the analysis's AllowedStmtContexts
 * relation.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder

internal class AllowedStmtContextsLoop(val analysis: ConditionsAnalysis) : Function1<StatementBlockBuilder, Unit> {
    override fun invoke(sb: StatementBlockBuilder) {
        // AllowedStmtContextsAssign builds the right side for each (s, k) pair.
        sb.assign(analysis.AllowedStmtContexts, AllowedStmtContextsAssign(analysis))
    }
}
