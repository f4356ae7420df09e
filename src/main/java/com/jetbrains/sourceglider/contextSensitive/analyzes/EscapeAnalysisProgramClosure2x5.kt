package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

class EscapeAnalysisProgramClosure2x5(
    private val analysis: EscapeAnalysis
) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(builder: IncrementalizeBuilder) {
        builder.init(EscapeAnalysisProgramClosure2x5x1(analysis))
        builder.loop(OwnerInvalidatedLoop(analysis))
    }
}
