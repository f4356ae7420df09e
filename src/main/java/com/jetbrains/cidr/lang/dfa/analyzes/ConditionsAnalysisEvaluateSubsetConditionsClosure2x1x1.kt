/*
 * Captures a builder, n1, n2, b1, b2 and the analysis, and for each v, c1, p1 it builds one
 * relation. That relation requires orderedDependentConditions1 from v through c1, p1 to n1. Inside
 * an exist over c2, p2 and p3, it also requires orderedDependentConditions1 from the same v to n2,
 * plus subset and comparison terms that tie the two sides together.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.comparison
import com.intellij.rml.dfa.api.rml.analyses.subsetComparison
import com.intellij.rml.dfa.api.rml.analyses.unknownCondition
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateSubsetConditionsClosure2x1x1(
    private val builder: ExpressionBuilder,
    private val n1: N,
    private val n2: N,
    private val b1: B,
    private val b2: B,
    private val analysis: ConditionsAnalysis,
) : Function3<N, C, P, RmlRelationExpression> {

    override fun invoke(v: N, c1: C, p1: P): RmlRelationExpression {
        // v is the only variable shared by the n1 and n2 terms. subsetComparison relates p1 with
        // b1 and p2 with b2 through p3, then comparison checks c1 against c2 under that same p3.
        // The nested exist over o needs at least one o for n2 that also meets both negated
        // conditions.
        return with(builder) {
            (builder(orderedDependentConditions1, v, c1, p1, n1)
                    * builder.exist { c2: C, p2: P, p3: P ->
                        (builder(orderedDependentConditions1, v, c2, p2, n2)
                                * builder.exist { o: O ->
                                    (builder(analysis.CurDependentCondition, o, builder.some, n2)     // curDC(o, some, n2)
                                            * !builder(analysis.MutatedDependentVarCond, o, v)        // !mutDepVarCond(o, v)
                                            * !builder(unknownCondition, o))                          // !unknown(o)
                                }
                                * builder(subsetComparison, p1, b1, p2, b2, p3)
                                * builder(comparison, c1, c2, p3))
                    })
        }
    }
}
