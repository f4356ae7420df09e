/*
 * Sets up the incremental computation of OutOfScope: an init block seeds it from endOfScope facts,
 * and a loop block extends it along jumps.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

class EscapeAnalysisProgramClosure2x4(
    private val escapeAnalysis: EscapeAnalysis
) : (IncrementalizeBuilder) -> Unit {
    override operator fun invoke(incrementalize: IncrementalizeBuilder) {
        with(incrementalize) {
            // OutOfScope(...) <- endOfScope
            init(OutOfScopeInit(escapeAnalysis))
            // OutOfScope(...) <- OutOfScope(...) & exists
            loop(OutOfScopeLoop(escapeAnalysis))
        }
    }
}
