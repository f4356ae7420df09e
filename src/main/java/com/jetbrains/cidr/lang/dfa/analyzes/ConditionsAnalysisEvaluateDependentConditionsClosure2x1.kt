/*
 * A stateless singleton, so one shared instance serves every caller. Its single invoke builds a
 * relation over o, b, n, c and p through the given ExpressionBuilder.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.conditionVar1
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
 * A known single-variable condition `o` whose variable, on the condition statement,
 * may point to the placeholder value of `n`.
 */
internal object ConditionsAnalysisEvaluateDependentConditionsClosure2x1 :
    (ExpressionBuilder, O, B, N, C, P) -> RmlRelationExpression {

    /**
     * c and p go straight to conditionVar1 together with o, b and the bound v, so they constrain
     * the condition's variable slot rather than the statement.
     */
    override fun invoke(builder: ExpressionBuilder, o: O, b: B, n: N, c: C, p: P): RmlRelationExpression = with(builder) {
        // s and ph are bound here, so neither appears in the result. placeholderValue and
        // !unknownCondition(o) sit outside the inner exist because they do not use v. Inside it,
        // incomingPT(s, some, v, ph) links v to that same ph on statement s.
        exist { s: S, ph: C ->
            GlobalInputGlobal.placeholderValue(n, ph) * !unknownCondition(o) * exist { v: V ->
                statementWithCondition(s, o) * conditionVar1(o, b, v, c, p) * incomingPT(s, some, v, ph)
            }
        }
    }
}
