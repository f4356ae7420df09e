package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

// Incremental computation of WriteReachable: an init block followed by a loop of assign steps.
// (Only the current function is analysed: writes are not carried over calls, as the old global jumps did for private fields.)
internal class UnusedAnalysisProgramClosure2x1(
    private val analysis: UnusedAnalysis
) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalize: IncrementalizeBuilder) {
        with(incrementalize) {
            init(UnusedAnalysisProgramClosure2x1x1(analysis))
            loop {
                // Propagation runs before the kill step in each round. This way a write stops at
                // any statement that writes the same variable again.
                assign(analysis.WriteReachable, UnusedAnalysisProgramClosure2x1x2x1(analysis))

                // Drop statements that overwrite the variable.
                assign(analysis.WriteReachable) { s2: S, v: V, o: O ->
                    invoke(analysis.WriteReachable, s2, v, o) * not(
                        invoke(
                            GlobalInput.write,
                            s2,
                            v,
                            some,
                            some
                        )
                    )
                }
            }
        }
    }
}
