/*
 * Builds the may-points-to expression for statement st, context c, object v2 and value f when a
 * condition compares a variable with a constant. An equality condition keeps outgoingPTAll of v
 * only at the compared constant c2. A non-equality condition keeps it at any constant other than
 * c2. The two cases are then added together.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Points-to rule for conditions comparing a variable with a constant.
internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x1 :
        (ExpressionBuilder, S, K, O, B) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, st: S, c: K, v2: O, f: B): RmlRelationExpression {
        // Multiplies the equality-to-constant condition on v2 and f by outgoingPTAll of v at
        // exactly c2.
        fun eqConstPart(v: V, c2: C) = builder.run {
            (GlobalInput.equalityToConstCondition(v2, f, v, c2) * outgoingPTAll(st, c, v, c2))
        }

        fun nonEqConstPart(v: V, c2: C) = builder.run {
            // Keeps outgoingPTAll entries of v whose constant v3 differs from c2. If c2 is k, an
            // entry at k is dropped and any other entry survives.
            fun notSameConstFilter(v3: C) = builder.run {
                (outgoingPTAll(st, c, v, v3) *
                        (!(v3 equals c2))
                        )
            }
            (GlobalInput.nonEqualityToConstCondition(v2, f, v, c2) *
                    exist {x: C -> notSameConstFilter(x)}
                    )
        }

        // Quantifies v and c2 away in both parts, so the result varies only with st, c, v2 and f.
        return builder.run {
            (exist{ v: V, c2: C -> eqConstPart(v, c2)} + exist{v: V, c2: C -> nonEqConstPart(v, c2)})
        }
    }
}
