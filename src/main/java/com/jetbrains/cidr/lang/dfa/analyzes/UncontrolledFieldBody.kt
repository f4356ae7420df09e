package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * An uncontrolled statement on field `f` of `v`, where `v` may point to `c1`.
 */
internal class UncontrolledFieldBody(
    val builder: ExpressionBuilder,
    val f: F,
    val c1: C
) : (V) -> RmlRelationExpression {
    override fun invoke(v: V): RmlRelationExpression {
        // Any statement with an uncontrolled access to field `f` of `v` counts, provided `v` may
        // point to `c1`. `v` is quantified by the caller.
        return builder.times(
            builder.invoke(uncontrolledFieldStmt, builder.some, v, f),
            builder.invoke(varMayPointsTo, v, c1)
        )
    }

}
