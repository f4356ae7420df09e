/*
 * Computes GlobalStmtWithJumps by starting from GlobalStmt and following UnconditionalJump edges
 * forward, one edge per loop pass.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

// Global statements extended by statements reachable through unconditional jumps.
internal class PreludeAnalysisProgramClosure2x7(private val analysis: PreludeAnalysis) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalize: IncrementalizeBuilder) {
        incrementalize.init { assign(analysis.GlobalStmtWithJumps) { g: S -> GlobalInput.GlobalStmt(g) } }
        // For example, with g1 global and jumps g1→g2→g3, the first pass adds g2 and the next pass
        // adds g3.
        incrementalize.loop { assign(analysis.GlobalStmtWithJumps) { g: S -> exist { g2: S -> analysis.GlobalStmtWithJumps(g2) * GlobalInput.UnconditionalJump(g2, g) } } }
    }
}
