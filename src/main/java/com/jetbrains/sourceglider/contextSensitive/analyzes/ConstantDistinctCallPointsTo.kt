/*
 * Builds a relation over one open constant c2: the cumulative call relation of the fixed heap
 * object, limited to constants other than the fixed one. NonEqualityConstCallPointsTo creates it
 * and passes it to exist.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function1

internal class ConstantDistinctCallPointsTo(
    private val builder:ExpressionBuilder,
    private val heapObject2:O,
    private val constant: C): Function1<C,RmlRelationExpression>{
    override fun invoke(c2: C): RmlRelationExpression = with(builder) {
        // The negated equality drops the single case c2 == constant, so this relation is a strict
        // subset of cumulativeCallPT(heapObject2, c2).
        cumulativeCallPT(heapObject2, c2) * !(c2 equals constant)
    }
}
