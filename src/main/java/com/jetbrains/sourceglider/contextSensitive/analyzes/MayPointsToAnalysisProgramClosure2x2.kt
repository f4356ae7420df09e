/*
 * Builds a condition on a statement s, a variable v and a constant c. It holds when each
 * predecessor of s by jump is a condition statement o whose branch b compares v with c, and s is
 * the target of the conditional jump for that o and b.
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

internal object MayPointsToAnalysisProgramClosure2x2 : (ExpressionBuilder, S, V, C) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, v: V, c: C): RmlRelationExpression =
        with(builder) {
            // Because this is a universal implication, a statement s with no jump predecessor
            // meets it for every v and c. If s has two predecessors, both of them must test v
            // against c and then branch to s.
            forAll { prev: S ->
                implies(
                    jump(prev, s),
                    exist { o: O, b: B ->
                        times(
                            times(
                                GlobalInput.conditionStatement(prev, o),
                                GlobalInput.equalityToConstCondition(o, b, v, c)
                            ),
                            GlobalInput.conditionalJump(some, s, o, b)
                        )
                    }
                )
            }
        }
}
