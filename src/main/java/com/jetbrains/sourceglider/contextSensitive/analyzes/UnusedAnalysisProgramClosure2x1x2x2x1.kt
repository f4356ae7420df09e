/*
 * Builds a relation expression over one free statement s1, with the builder, v, o, the analysis
 * and the target statement s2 fixed in its fields when it is created. Each call pairs s1 with
 * those fixed values.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Propagates a reaching write to a private field across a global jump that is not a local jump.
 */
internal class UnusedAnalysisProgramClosure2x1x2x2x1(
    private val unite: ExpressionBuilder,
    private val v: V,
    private val analysis: UnusedAnalysis,
    private val o: O,
    private val s2: S
) : Function1<S, RmlRelationExpression> {

    /**
     * For a given s1, the expression holds when v is a private field, WriteReachable(s1, v, o)
     * holds, and a globalJump leads from s1 to s2. The ! negation leaves out any s1 that also has
     * a plain jump to s2.
     */
    override fun invoke(s1: S): RmlRelationExpression {

        // The builder stored as unite is the receiver here, so globalJump and jump resolve through
        // it.
        return with(unite) {
            (GlobalInput.privateField(v) * analysis.WriteReachable(s1, v, o)) * globalJump(s1, some, s2, some) * !jump(s1, s2)
        }
    }
}
