/*
 * Returns the expression that joins `GlobalInput.curFunction(method)` and `curContextFilter(k)`
 * with the builder's `*` operator.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.curContextFilter
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * This is an object because it keeps no state: every input, the builder included, arrives as an
 * invoke argument, so one shared instance can serve all callers.
 */
object ConditionsAnalysisFinishClosure2x1 : (ExpressionBuilder, M, K) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, method: M, k: K): RmlRelationExpression {
        return with(builder) {
            GlobalInput.curFunction(method) * curContextFilter(k)
        }
    }
}
