/*
 * Builds the relation for a given o from a single builder.exist over n, c and p. Inside it,
 * analysis.ConditionsWithPlaceholders1 applied to o, builder.some, n, c, p is joined with * to
 * overflownDependentConditions1 on the same n, c and p.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x5(
    private val analysis: ConditionsAnalysis,
) : Function2<ExpressionBuilder, O, RmlRelationExpression> {

    override fun invoke(builder: ExpressionBuilder, o: O): RmlRelationExpression {
        return builder.exist { n: N, c: C, p: P ->
            with(builder) {
                builder(analysis.ConditionsWithPlaceholders1, o, builder.some, n, c, p) * builder(overflownDependentConditions1, n, c, p)
            }
        }
    }
}
