/*
 * For given o and v, existentially quantifies ScopeEscapeRelation over its statement and its
 * second variable.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class EscapeAnalysisProgramClosure2x7(
    private val analysis: EscapeAnalysis
) : (ExpressionBuilder, O, V) -> RmlRelationExpression {
    /**
     * The builder arrives with each call rather than at construction, so one instance can serve
     * any builder.
     */
    override fun invoke(builder: ExpressionBuilder, o: O, v: V) =
        builder.exist(ScopeEscapeRelation(builder, v, o, analysis))
}
