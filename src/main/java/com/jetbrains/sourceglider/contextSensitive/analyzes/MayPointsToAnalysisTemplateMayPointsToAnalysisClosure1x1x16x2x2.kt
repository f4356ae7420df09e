/*
 * Builds the may-points-to expression for statement st, context c, object v2 and value f when a
 * condition compares two variables v and v3. An equality condition is multiplied by mayAliased of
 * v and v3. A non-equality condition is multiplied by mayNotAliased of the pair. Both parts are
 * quantified over v and v3 and added together.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Points-to rule for conditions comparing two variables.
internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x2 :
        (ExpressionBuilder, S, K, O, B) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, st: S, c: K, v2: O, f: B): RmlRelationExpression {
        // An equality between v and v3 survives only where they may alias at st in context c.
        fun eqVarPart(v: V, v3: V) = builder.run {
            (GlobalInput.equalityToVarCondition(v2, f, v, v3) * mayAliased(st, c, v, v3))
        }

        fun nonEqVarPart(v: V, v3: V) = builder.run {
            (GlobalInput.nonEqualityToVarCondition(v2, f, v, v3) *
                    mayNotAliased(st, c, v, v3)
                    )
        }

        // Neither exist binds st, c, v2 or f, so those stay free in the sum.
        return builder.run {
            (exist{ v: V, v3: V -> eqVarPart(v, v3) } +
                    exist{ v: V, v3: V -> nonEqVarPart(v, v3) })
        }
    }
}
