/*
 * Seeds the analysis relations before the main program runs. Each relation starts as the identity
 * over variables at every statement, so (s, x, x) holds and (s, x, y) for distinct x and y does
 * not.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstTrue
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

internal class AliasAnalysisProgramClosure2x1x1(
    private val analysis: AliasAnalysis
) : (StatementBlockBuilder) -> Unit {
    override fun invoke(init: StatementBlockBuilder) {
        // Every variable initially must-aliases itself at each statement
        init.assign(outgoingMustAliased) { s: S, v1: V, v2: V ->
            ConstTrue(s) * (v1 equals v2)
        }
        // Copies the seed just assigned to outgoingMustAliased, so it must run after that
        // assignment.
        init.assign(analysis.OutgoingMustAliasedCumulative) { s: S, v1: V, v2: V ->
            outgoingMustAliased(s, v1, v2)
        }
        // Gives the assignment rule a reflexive base to build on.
        init.assign(analysis.IncomingMustAliased) { s: S, v1: V, v2: V ->
            ConstTrue(s) * (v1 equals v2)
        }
    }
}
