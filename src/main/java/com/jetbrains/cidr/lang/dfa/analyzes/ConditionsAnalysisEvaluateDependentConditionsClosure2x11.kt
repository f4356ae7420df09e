/*
 * A stateless singleton that applies the single-variable pattern to two variables. It binds one
 * statement, two placeholders and two variables, then requires each variable's incomingPT on that
 * statement to reach the placeholder matched to n1 or n2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.conditionVar2
import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.statementWithCondition
import com.intellij.rml.dfa.api.rml.analyses.unknownCondition
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * A known two-variable condition `o` whose variables, on the condition statement,
 * may point to the placeholder values of `n1` and `n2` respectively.
 */
internal object ConditionsAnalysisEvaluateDependentConditionsClosure2x11 :
    (ExpressionBuilder, O, B, N, N, P) -> RmlRelationExpression {

    /**
     * n1 and n2 may be equal. In that case ph1 and ph2 must both satisfy placeholderValue for the
     * same n, yet they may still differ.
     */
    override fun invoke(builder: ExpressionBuilder, o: O, b: B, n1: N, n2: N, p: P): RmlRelationExpression = with(builder) {
        // v1 and v2 are bound in the inner exist because only its factors use them. ph1 and ph2
        // stay in the outer scope for placeholderValue. Swapping n1 and n2 swaps which position of
        // conditionVar2 must reach which placeholder value.
        exist { s: S, ph1: C, ph2: C ->
            exist { v1: V, v2: V ->
                statementWithCondition(s, o) * conditionVar2(o, b, v1, v2, p) *
                        incomingPT(s, some, v1, ph1) *
                        incomingPT(s, some, v2, ph2)
            } *
                    GlobalInputGlobal.placeholderValue(n1, ph1) *
                    GlobalInputGlobal.placeholderValue(n2, ph2) *
                    !unknownCondition(o)
        }
    }
}
