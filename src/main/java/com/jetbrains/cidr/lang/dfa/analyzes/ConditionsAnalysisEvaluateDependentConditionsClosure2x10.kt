/*
 * Adds a function argument m to the held analysis's CurDependentCondition relation.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * The current dependent condition, restricted to the current function `m`.
 */
internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x10(
    private val analysis: ConditionsAnalysis
) : (ExpressionBuilder, M, O, B, N) -> RmlRelationExpression {

    override fun invoke(builder: ExpressionBuilder, m: M, o: O, b: B, n: N): RmlRelationExpression = with(builder) {
        // The two factors share no variables, so this is a cross product. Each (o, b, n) tuple
        // pairs with every m for which curFunction holds.
        GlobalInput.curFunction(m) * analysis.CurDependentCondition(o, b, n)
    }
}
