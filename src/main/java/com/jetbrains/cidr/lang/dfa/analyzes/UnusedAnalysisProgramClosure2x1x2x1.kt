/*
 * Supplies a relation-rule body as a four-argument function that, given a statement s2 and the
 * values v and o, returns an expression built on the analysis's WriteReachable relation.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Propagates a reaching write along a jump into a reached statement.
 */
internal class UnusedAnalysisProgramClosure2x1x2x1(private val analysis: UnusedAnalysis) :
    Function4<ExpressionBuilder, S, V, O, RmlRelationExpression> {

    /**
     * The result holds for (s2, v, o) when s2 is reached and some statement s1 with
     * WriteReachable(s1, v, o) has a jump to s2, where * combines the conditions and exist binds
     * s1.
     */
    override fun invoke(builder: ExpressionBuilder, s2: S, v: V, o: O): RmlRelationExpression {
        // The with block makes the builder the receiver, so exist and jump resolve through it.
        return with(builder) {
            ( reached(s2, some) * ( exist { s1: S -> analysis.WriteReachable(s1, v, o) * jump(s1, s2) } ))
        }
    }
}
