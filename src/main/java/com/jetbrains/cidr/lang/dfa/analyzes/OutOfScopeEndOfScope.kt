/*
 * Gives the seed expression for OutOfScope: a statement and variable pair holds exactly when
 * GlobalInput.endOfScope holds for it. As an object it holds no state, and one instance is shared
 * by every use.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object OutOfScopeEndOfScope : (ExpressionBuilder, S, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement: S, variable: V) = with(assign) {
        // endOfScope(statement, variable)
        GlobalInput.endOfScope(statement, variable)
    }
}
