/*
 * Assigns AllocDerivedFromCall over pairs (o, c) an expression quantified over a statement s:
 * functionStatement(o, s), times the sum of assignmentFromAlloc and returnAllocStmt on s and c,
 * times callPT(o, c).
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

internal class DanglingPointersAnalysisProgramClosure2x1x1(private val analysis: DanglingPointersAnalysis) : (StatementBlockBuilder) -> Unit {
    override fun invoke(init: StatementBlockBuilder) {
        // s exists only inside exist, so it is not a column of the result.
        init.assign(analysis.AllocDerivedFromCall) { o, c ->
            exist { s: S ->
                functionStatement(some, o, s) *
                        (assignmentFromAlloc(s, some, some, c) + returnAllocStmt(s, some, c)) *
                        callPT(o, c)
            }
        }
    }
}
