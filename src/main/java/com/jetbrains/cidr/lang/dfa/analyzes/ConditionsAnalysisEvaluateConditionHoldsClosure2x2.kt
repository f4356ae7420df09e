/*
 * Builds, as a function of the builder and s, k, o and b, a relation that holds when some n1, b2,
 * c and p satisfy both nested closures at the same time.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Joins the two existential sub-conditions over a shared n1, b2, c and p.
object ConditionsAnalysisEvaluateConditionHoldsClosure2x2: (ExpressionBuilder, S, K, O, B) -> RmlRelationExpression {
    /**
     * o reaches only the first closure and b only the second, while s and k reach only the first;
     * the quantified values are what tie the two sides together.
     */
    override fun invoke(unite: ExpressionBuilder, s: S, k: K, o: O, b: B): RmlRelationExpression {
        // The lambda's parameters name the quantified variables, so the same n1, b2, c and p
        // objects are passed into both closure constructors below.
        return unite.exist { n1: N, b2: B, c: C, p: P ->
            unite.times(
                unite.exist(ConditionsAnalysisEvaluateConditionHoldsClosure2x2x1x1(unite, o, b2, c, p, s, k, n1)),
                unite.exist(ConditionsAnalysisEvaluateConditionHoldsClosure2x2x1x2(unite, n1, c, p, k, b, b2))
            )
        }
    }
}
