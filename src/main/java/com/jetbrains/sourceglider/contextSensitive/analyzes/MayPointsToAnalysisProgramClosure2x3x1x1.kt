/*
 * Builds the condition for one (o, b) pair under the captured prev, v, c and s: o is the condition
 * of statement prev, o has the v != c form with b, and some conditional jump reaches s through o
 * and b. The class captures its context in the constructor so that it can be passed as a
 * two-argument Function2 value.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToAnalysisProgramClosure2x3x1x1(
    private val assign: ExpressionBuilder,
    private val prev: S,
    private val v: V,
    private val c: C,
    private val s: S
) : Function2<O, B, RmlRelationExpression> {
    override fun invoke(o: O, b: B): RmlRelationExpression {
        return with(assign) {
            // o occurs in all three relations, and b in the last two, so the condition of prev,
            // the inequality and the jump must agree on the same o and b.
            GlobalInput.conditionStatement(prev, o) *
                    // o is a condition with the structure v != c
                    GlobalInput.nonEqualityToConstCondition(o, b, v, c) *
                    GlobalInput.conditionalJump(some, s, o, b)
        }
    }
}
