/*
 * Builds, for a fixed m and v, a relation expression over s: functionStatement(m, s) joined by *
 * with either assigned(s, v) or an exist over AssignedGlobalCall.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class CppPreludeAnalysisProgramClosure2x13x1(private val builder: ExpressionBuilder, private val m: M, private val v: V) : (S) -> RmlRelationExpression {
    override fun invoke(s: S): RmlRelationExpression {
        // The parentheses make * apply to the whole + sum, not only to assigned(s, v).
        return with(builder) { functionStatement(m, s) * (assigned(s, v) + exist(AssignedGlobalCall(builder, s, v))) }
    }
}
