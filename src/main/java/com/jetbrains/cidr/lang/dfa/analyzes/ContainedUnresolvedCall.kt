/*
 * Builds, for a fixed s and b, a relation expression over m that joins callExpression(s, m, some)
 * by * with owner's ContainsUnresolvedCall(m, b).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * The owner field ties the result to that CppPreludeAnalysis instance's ContainsUnresolvedCall
 * rather than to a GlobalInput relation.
 */
class ContainedUnresolvedCall(private val builder: ExpressionBuilder, private val s: S, private val owner: CppPreludeAnalysis, private val b: B) : (M) -> RmlRelationExpression {
    override fun invoke(m: M): RmlRelationExpression {
        return with(builder) { callExpression(s, m, some) * owner.ContainsUnresolvedCall(m, b) }
    }
}
