/*
 * Builds reachedPrev(prev, s, k) * cumulativePT(prev, k, v, c) * valueUsed(prev, s, v) for one
 * prev. Every other value is fixed at construction, so the object is a function of a single
 * argument.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3

/**
 * The six values are kept for the life of the instance, and each call rebuilds the expression from
 * them.
 */
internal class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x7x1x2x1(
    private val unite: ExpressionBuilder,
    private val s: S,
    private val k: K,
    private val v: V,
    private val c: C,
    private val valueUsed: RmlRelation3<S, S, V>
    ) : (S) -> RmlRelationExpression {
        /**
         * The first two factors are grouped before valueUsed is applied, and prev is the first
         * argument of all three.
         */
        override operator fun invoke(prev: S): RmlRelationExpression =
            with(unite) {
                (reachedPrev(prev, s, k) * cumulativePT(prev, k, v, c)) *
                    valueUsed(prev, s, v)
            }

}
