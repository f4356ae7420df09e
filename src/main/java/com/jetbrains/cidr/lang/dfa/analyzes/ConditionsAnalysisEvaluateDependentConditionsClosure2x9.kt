/*
 * For given o, b and n, builds a relation through builder.exist over n1, c and p. The cumulative
 * relation analysis.OrderedDependentConditionsCumulative1 must link n1, c, p to the outer n, and
 * analysis.ConditionsWithPlaceholders1 must hold for o and b with those same n1, c, p.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x9(
    private val analysis: ConditionsAnalysis,
) : Function4<ExpressionBuilder, O, B, N, RmlRelationExpression> {

    override fun invoke(builder: ExpressionBuilder, o: O, b: B, n: N): RmlRelationExpression {
        // The outer n is used only as the last argument of the cumulative relation. n1, c and p
        // are the quantified values shared by both terms.
        return builder.exist { n1: N, c: C, p: P ->
            with(builder) {
                (builder(analysis.OrderedDependentConditionsCumulative1, n1, c, p, n)
                        * builder(analysis.ConditionsWithPlaceholders1, o, b, n1, c, p))
            }
        }
    }
}
