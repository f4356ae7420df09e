/*
 * Builds a formula that holds when some prev, o and b exist such that conditionStatement(prev, o)
 * holds and conditionalJump(some, s, o, b) links o and b to s. The formula offers two
 * alternatives, joined with `+`, for how o compares v with v2.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.P
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// A preceding condition compares v with v2 by p, either directly or with the operands swapped and the comparison reversed.
object MayPointsToAnalysisProgramClosure2x4 :
    (ExpressionBuilder, S, V, V, P) -> RmlRelationExpression {
    /**
     * In the first alternative p is matched as stored, with v before v2. In the second, the stored
     * operands are v2 then v under some comparison, and that comparison must reverse to p.
     */
    override fun invoke(
        assign: ExpressionBuilder,
        s: S,
        v: V,
        v2: V,
        p: P
    ): RmlRelationExpression =
        with(assign) {
            // conditionStatement(prev, o) sits outside the sum, so both alternatives share the
            // same prev and o.
            exist { prev: S, o: O, b: B ->
                GlobalInput.conditionStatement(prev, o) * ((GlobalInput.comparisonWithVarCondition(
                    o,
                    b,
                    v, v2, p
                ) * GlobalInput.conditionalJump(some, s, o, b)) +
                        exist { comparison: P ->
                            GlobalInput.comparisonWithVarCondition(
                                o,
                                b,
                                v2, v, comparison
                            ) * GlobalInput.conditionalJump(some, s, o, b) *
                                    GlobalInput.reversedComparison(comparison, p)
                        }
                        )
            }
        }
}
