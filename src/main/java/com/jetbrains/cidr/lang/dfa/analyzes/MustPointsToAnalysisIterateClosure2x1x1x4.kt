/*
 * States when field `f` of `c1` may hold any possible value `c2`. Either `c1` is an invalidated
 * record, or some variable that may point to `c1` has an uncontrolled statement on `f`; `f` must
 * also be neither the memory-deleted field nor the array-length field.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object MustPointsToAnalysisIterateClosure2x1x1x4 : (ExpressionBuilder, C, F, C) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        c1: C,
        f: F,
        c2: C
    ): RmlRelationExpression {
        // `c2` appears only in the last factor, so each `c2` in `possibleValues` is paired with
        // every `(c1, f)` that the first three factors accept. The two `not` guards reject those
        // fields even when `c1` is invalidated.
        return builder.times(
            builder.times(
                builder.times(
                    builder.plus(
                        builder.invoke(
                            invalidatedRecords, c1
                        ),
                        builder.exist(UncontrolledFieldBody(builder, f, c1))
                    ),
                    builder.not(
                        builder.invoke(
                            GlobalInputGlobal.memoryDeletedField, f
                        )
                    )
                ),
                builder.not(
                    builder.invoke(GlobalInputGlobal.arrayLengthField, f)
                )
            ),
            builder.invoke(possibleValues, c2)
        )
    }
}
