/*
 * Gives a stateless relation over s and o as the + of four alternatives: unknownCall,
 * callExpressionExternal, a raw call combined with recursiveCall, and an exist over
 * CallExpressionNotRedeclared.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object CppPreludeAnalysisProgramClosure2x10 : (ExpressionBuilder, S, O) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, o: O): RmlRelationExpression {
        // Kotlin gives times higher precedence than plus, so only the callExpressionRaw term is
        // joined with recursiveCall(some, o).
        return with(builder) { GlobalInput.unknownCall(s, o) + GlobalInput.callExpressionExternal(s, o) + GlobalInput.callExpressionRaw(s, some, o) * recursiveCall(some, o) + exist(CallExpressionNotRedeclared(builder, s, o)) }
    }
}
