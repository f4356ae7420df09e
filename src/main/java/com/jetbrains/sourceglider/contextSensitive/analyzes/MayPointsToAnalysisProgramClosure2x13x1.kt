/*
 * Captures an ExpressionBuilder, two statements s1 and s2 and a context i2 at construction. For
 * each o it builds a relation expression that pairs a callExpression entry for s1 and o with a
 * startStmt2 entry for o, s2 and i2, leaving the middle positions as some.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToAnalysisProgramClosure2x13x1(private val assign: ExpressionBuilder, private val s1: S,
                         private val s2: S,
                         private val i2: K
)
    : (O) -> RmlRelationExpression {
    override fun invoke(o: O): RmlRelationExpression {
        return assign.run {
            // The product needs both parts to hold for the same o.
            GlobalInput.callExpression(s1, some, o) * startStmt2(some, o, s2, i2)
        }
    }
}
