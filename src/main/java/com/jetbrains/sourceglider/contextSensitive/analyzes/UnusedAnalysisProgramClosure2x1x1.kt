package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

/**
 * Seeds WriteReachable with every write statement.
 */
internal class UnusedAnalysisProgramClosure2x1x1(private val analysis: UnusedAnalysis) : Function1<StatementBlockBuilder, Unit> {

    override fun invoke(builder: StatementBlockBuilder) {
        builder.assign(analysis.WriteReachable) { s, v, o ->
            GlobalInput.write(s, v, o, some)
        }
    }
}
