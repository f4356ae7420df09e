/*
 * Captures s, k and two V values, then for a given c yields cumulativePT for v1 combined by * with
 * cumulativePT for v2, both at the same s and k.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x13x1(
    private val builder: ExpressionBuilder,
    private val s: S,
    private val k: K,
    private val v1: V,
    private val v2: V
) : (C) -> RmlRelationExpression {
    /**
     * The same c goes into both terms, so the result holds v1 and v2 to one shared c.
     */
    override fun invoke(c: C) = with(builder) {
        cumulativePT(s, k, v1, c) * cumulativePT(s, k, v2, c)
    }
}
