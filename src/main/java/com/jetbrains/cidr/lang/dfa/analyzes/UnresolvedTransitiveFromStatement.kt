/*
 * Wraps unresolvedCallTransitive(s, b) for a fixed b as a function of s, so
 * CppPreludeAnalysisProgramClosure2x12 can pass it to exist.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class UnresolvedTransitiveFromStatement(private val builder: ExpressionBuilder, private val b: B) : (S) -> RmlRelationExpression {
    override fun invoke(s: S): RmlRelationExpression {
        return with(builder) { unresolvedCallTransitive(s, b) }
    }
}
