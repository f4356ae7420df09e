/*
 * Relates method `m`, call `o`, placeholder `ph` and target `c`. `o` must be a call expression of
 * `m`, and some parameter, argument and position must satisfy `CallParameterBody`.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object MustPointsToAnalysisIterateClosure2x1x1x5 : (ExpressionBuilder, M, O, C, C) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        m: M,
        o: O, ph: C, c: C
    ): RmlRelationExpression {
        // `exist` binds `vParam`, `vArg` and `n` of `CallParameterBody`, leaving `m`, `o`, `ph`
        // and `c` free.
        return builder.times(
            builder.invoke(callExpression, builder.some, m, o),
            builder.exist(
                CallParameterBody(
                    builder,
                    m,
                    ph,
                    c,
                    o
                )
            )
        )
    }
}
