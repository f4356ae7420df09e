/*
 * For a fixed M, builds a relation expression over an S and a C. It joins functionStatement(m,
 * some, s) with `*` to a `+`-sum of three allocation relations.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToAllocRule(private val assign: ExpressionBuilder, private val m: M) : (S, C) -> RmlRelationExpression {
    override operator fun invoke(s: S, c: C): RmlRelationExpression = with(assign) {
        // s appears in functionStatement and in each of the three alternatives, and c is the last
        // argument of each alternative. Every other position is left as `some`.
        functionStatement(m, some, s) *
            (
                assignmentFromAlloc(s, some, some, c) +
                    returnAllocStmt(s, some, c) +
                    callAllocArgument(s, some, some, some, c)
                )
    }
}
