/*
 * Computes the functionStatement relation as a fixpoint: the init block seeds it and the loop
 * block keeps extending it from facts already present, so the loop depends on the seed.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

// Seeds functionStatement with the start statement, then propagates it along jumps.
internal object CppPreludeAnalysisProgramClosure2x5 : (IncrementalizeBuilder) -> Unit {
    override fun invoke(builder: IncrementalizeBuilder) {
        builder.init {
            // Each function m starts with exactly its start statement.
            assign(functionStatement) { m: M, s: S ->
                InputRelations.startStmt(m, s)
            }
        }
        builder.loop {
            // s2 joins m's set when a recorded s1 jumps to it; e.g. start s0, jump(s0,s1),
            // jump(s1,s2) gives {s0, s1, s2} after two rounds.
            assign(functionStatement) { m: M, s2: S ->
                exist { s1: S ->
                    jump(s1, s2) * functionStatement(m, s1)
                }
            }
        }
    }
}
