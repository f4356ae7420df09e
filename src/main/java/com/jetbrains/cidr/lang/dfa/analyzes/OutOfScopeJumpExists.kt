/*
 * For a fixed variable and target statement2, gives the condition on a predecessor statement1: the
 * variable is OutOfScope at statement1 and statement1 jumps to statement2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class OutOfScopeJumpExists(
    private val assign: ExpressionBuilder,
    private val escapeAnalysis: EscapeAnalysis,
    private val variable: V,
    private val statement2: S
) : (S) -> RmlRelationExpression {
    override operator fun invoke(statement1: S) = with(assign) {
        // OutOfScope(statement1, variable) & jump(statement1, statement2) & !exist(LoopNodeContext)
        escapeAnalysis.OutOfScope(statement1, variable) * jump(
            statement1, statement2
        ) * !assign.exist(
            LoopNodeContext(assign, statement2, statement1)
        )
    }
}
