/*
 * Builds, for a stored S value s and K value k, a relation over o, n1 and b. It requires
 * `analysis.CurDependentCondition` and `InputRelations.assert(s, o)`, joined with `*`, together
 * with a bracketed alternative. The alternative nests a further `exist` over
 * SubsetConditionExistence.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * The constructor takes the analysis before s, which is the reverse of
 * ConditionsAnalysisFinishClosure2x2x1x1x1; named arguments avoid confusion when building either.
 */
class ConditionsAnalysisFinishClosure2x2x1x1x2(
    private val builder: ExpressionBuilder,
    private val analysis: ConditionsAnalysis,
    private val s: S,
    private val k: K
) : (O, N, B) -> RmlRelationExpression {
    override fun invoke(o: O, n1: N, b: B): RmlRelationExpression {
        return with(builder) {
            // CurDependentCondition takes b before n1, the reverse of invoke's order. The
            // bracketed term uses `+` to combine the negated `binaryExpansion(k, n1, b)` with an
            // `exist` over SubsetConditionExistence, which reuses n1, b and k.
            analysis.CurDependentCondition(o, b, n1) * InputRelations.assert(s, o) * (
                    !binaryExpansion(k, n1, b) +
                            exist(SubsetConditionExistence(builder, n1, b, k))
                    )
        }
    }
}
