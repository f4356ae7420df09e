/*
 * A stateless object that joins two terms with *: GlobalInput.curFunction applied to m, and
 * orderedDependentConditions1 applied to n1, c, p and n2 in parameter order.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object ConditionsAnalysisEvaluateDependentConditionsClosure2x8 : Function6<ExpressionBuilder, M, N, C, P, N, RmlRelationExpression> {

    override fun invoke(builder: ExpressionBuilder, m: M, n1: N, c: C, p: P, n2: N): RmlRelationExpression {
        // m appears only in the curFunction term and shares no variable with the ordered term. The
        // remaining arguments keep the n1, c, p, n2 order that orderedDependentConditions1
        // expects.
        return with(builder) {
            (builder(GlobalInput.curFunction, m)
                    * builder(orderedDependentConditions1, n1, c, p, n2))
        }
    }
}
