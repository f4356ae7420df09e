/*
 * Describes a store into field `f` that links `c1` to `c2`, as a relation over two variables `v1`
 * and `v2`. `MustPointsToAnalysisIterateClosure2x1x1x3` quantifies both through `builder.exist`.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * A store of `v2` into field `f` of `v1`, where `v1` may point to `c1` and `v2` may point to `c2`.
 */
internal class StoreVarBody(
    val builder: ExpressionBuilder,
    val f: F,
    val c1: C,
    val c2: C
) : (V, V) -> RmlRelationExpression {
    /**
     * `v1` is the variable whose field is written and `v2` is the stored variable.
     */
    override fun invoke(
        v1: V,
        v2: V
    ): RmlRelationExpression {
        // The first alternative is a direct `storeVar` from any source with both points-to facts.
        // The second passes the same `v1`, `f`, `v2`, `c1`, `c2` into
        // `MustPointsToAnalysisIterateClosure2x1x1x3x1x1`, whose own parameters are quantified by
        // `exist`.
        return builder.plus(
            builder.times(
                builder.times(
                    builder.invoke(GlobalInput.storeVar, builder.some, v1, f, v2),
                    builder.invoke(varMayPointsTo, v1, c1)
                ),
                builder.invoke(
                    varMayPointsTo, v2, c2
                )
            ),
            builder.exist(
                MustPointsToAnalysisIterateClosure2x1x1x3x1x1(
                    builder,
                    v1,
                    f,
                    v2,
                    c1,
                    c2
                )
            )
        )
    }

}
