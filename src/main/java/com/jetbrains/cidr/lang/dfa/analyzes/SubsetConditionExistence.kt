/*
 * Builds, for stored n1, b and k, a relation over a second N and B that joins `subsetCondition(n1,
 * b, n2, b2)` with the negated `binaryExpansion(k, n2, b2)`.
 * ConditionsAnalysisFinishClosure2x2x1x1x2 wraps it in `exist`.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class SubsetConditionExistence(
    private val builder: ExpressionBuilder,
    private val n1: N,
    private val b: B,
    private val k: K
) : (N, B) -> RmlRelationExpression {
    override fun invoke(n2: N, b2: B): RmlRelationExpression {
        return with(builder) {
            // binaryExpansion is checked here on n2 and b2, while the caller tests n1 and b
            // separately.
            subsetCondition(n1, b, n2, b2) * !binaryExpansion(k, n2, b2)
        }
    }
}
