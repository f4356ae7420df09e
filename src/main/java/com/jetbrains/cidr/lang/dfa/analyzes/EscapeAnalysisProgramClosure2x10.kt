/*
 * Wraps the relation expression outOfScopePointerUsage(o, v) for a given O and V as a function
 * value.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object EscapeAnalysisProgramClosure2x10 : (ExpressionBuilder, O, V) -> RmlRelationExpression {
    override fun invoke(subtract: ExpressionBuilder, o: O, v: V): RmlRelationExpression {
        // Inside with, the builder is the receiver, so the relation call is resolved in its DSL
        // scope.
        return with(subtract) { outOfScopePointerUsage(o, v) }
    }
}
