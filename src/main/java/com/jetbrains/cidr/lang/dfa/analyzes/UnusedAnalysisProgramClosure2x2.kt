/*
 * Builds a relation over the written value o that holds when a reached statement writes o to some
 * variable v and no statement where that write is still reachable reads v. It reads
 * analysis.WriteReachable, so its result depends on how that relation has been assigned.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

// Values written to a variable at a reached statement that are never read where the write still reaches.
internal class UnusedAnalysisProgramClosure2x2(private val analysis: UnusedAnalysis) : (ExpressionBuilder, O) -> RmlRelationExpression {
    /**
     * The products act as conjunction. Each not() drops a variable that has a reference
     * expression, an implicit read or a reference type, or that is const and has a declRefExpr.
     */
    override fun invoke(builder: ExpressionBuilder, o: O): RmlRelationExpression = with(builder) {
        // s1 and v are bound here, so only o stays free in the result.
        exist { s1: S, v: V ->
            invoke(reached, s1, some) *
                    invoke(GlobalInput.write, s1, v, o, some) *
                    not(invoke(GlobalInput.getVarReferenceExpression, some, v, some)) *
                    not(invoke(GlobalInput.implicitRead, v)) *
                    not(referenceTypeVariable(v)) *
                    not(
                        constVariable(v) * invoke(
                            GlobalInput.declRefExpr,
                            v
                        )
                    ) * (not(exist { s2: S ->
                invoke(analysis.WriteReachable, s2, v, o) *
                        invoke(GlobalInput.read, s2, v, some)
            }))
        }
    }
}
