/*
 * Relates two constants c1 and c2 that come from two different sources: the cumulative relation of
 * a fixed statement, context and variable, and the cumulative call relation of a fixed heap
 * object. NonEqualityCallPointsTo creates it per (v, site) pair and passes it to exist.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function2

internal class CumulativePointsToPair(
    private val builder:ExpressionBuilder,
    private val statement: S,
    private val context:K,
    private val variable: V,
    private val heapObject2:O): Function2<C,C, RmlRelationExpression> {
    override fun invoke(c1: C, c2: C): RmlRelationExpression = with(builder) {
        // Both terms are multiplied with !(c1 equals c2), so a pair only counts when the two sides
        // reach distinct constants; for example, both reaching the same constant is rejected.
        cumulativePT(statement, context, variable, c1) * cumulativeCallPT(heapObject2, c2) * !(c1 equals c2)
    }
}
