/*
 * Gives the store case for field `f` from `c1` to `c2`, true when some pair of variables satisfies
 * `StoreVarBody` for the same `f`, `c1` and `c2`.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object MustPointsToAnalysisIterateClosure2x1x1x3 : (ExpressionBuilder, C, F, C) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, c1: C, f: F, c2: C): RmlRelationExpression {
        // `exist` binds the `v1` and `v2` parameters of `StoreVarBody`.
        return builder.exist(
            StoreVarBody(
                builder,
                f,
                c1,
                c2
            )
        )
    }

}
