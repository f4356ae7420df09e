/*
 * Builds a relation over s, k, o and b from the held ConditionsAnalysis. It joins
 * statementWithCondition(s, o) with the union of four cases. Three of the cases come from that
 * analysis and one comes from the shared unknownCondition relation.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.statementWithCondition
import com.intellij.rml.dfa.api.rml.analyses.unknownCondition
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * A statement with condition `o`, where the condition holds dependently, has overflown dependent conditions,
 * is unknown, or is a comparison with strings.
 */
internal class ConditionsAnalysisEvaluateConditionHoldsClosure2x4(
    private val analysis: ConditionsAnalysis
) : (ExpressionBuilder, S, K, O, B) -> RmlRelationExpression {

    /**
     * Each call builds a new expression and passes the same s, k, o and b to every branch, so all
     * branches share one set of variables.
     */
    override fun invoke(
        builder: ExpressionBuilder,
        s: S,
        k: K,
        o: O,
        b: B
    ): RmlRelationExpression = with(builder) {
        // The statement test multiplies the whole sum, so a tuple qualifies only if s has
        // condition o and at least one branch holds. For example, an unknown o qualifies through
        // unknownCondition(o) even when no string comparison holds.
        statementWithCondition(s, o) * (
                analysis.DependentConditionHolds(s, k, o, b) +
                analysis.OverflownDependentConditions(o) +
                unknownCondition(o) +
                analysis.ComparisonWithStrings(s, k, o, b)
                )
    }
}
