/*
 * Defines DeletedPointer over a statement, context and variable (s2, k, v): s2 must be reached
 * under k, and some statement s1 must release v's memory and jump to s2, while s2 neither assigns
 * v nor references v.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Keeps the analysis only to reach its DeletedPointer relation.
 */
internal class DanglingPointersAnalysisProgramClosure2x2x1(
    private val analysis: DanglingPointersAnalysis
) : (StatementBlockBuilder) -> Unit {

    override fun invoke(block: StatementBlockBuilder) {
        // The rule is declared with the block as receiver, so assign, exist, jump and some resolve
        // against it.
        with(block) {

            //Deleted pointer analysis
            assign(analysis.DeletedPointer) { s2: S, k: K, v: V ->
                reached(s2, k) *
                        exist { s1: S ->
                            GlobalInput.memoryRelease(s1, v, some) *
                                    jump(s1, s2) *
                                    !assigned(s2, v) *
                                    !GlobalInput.getVarReferenceExpression(s2, v, some)
                        }
            }
        }
    }
}
