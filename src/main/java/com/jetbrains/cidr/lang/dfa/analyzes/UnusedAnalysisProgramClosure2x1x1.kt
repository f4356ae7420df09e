/*
 * Defines one block step for the unused analysis as a function object that takes a
 * StatementBlockBuilder and fills the analysis's WriteReachable relation from the global write
 * input.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Seeds WriteReachable with every write statement.
 */
internal class UnusedAnalysisProgramClosure2x1x1(private val analysis: UnusedAnalysis) : Function1<StatementBlockBuilder, Unit> {

    override fun invoke(builder: StatementBlockBuilder) {
        // Each triple (s, v, o) for which GlobalInput.write holds, with some as its fourth
        // argument, becomes a WriteReachable tuple.
        builder.assign(analysis.WriteReachable) { s, v, o ->
            GlobalInput.write(s, v, o, some)
        }
    }
}
