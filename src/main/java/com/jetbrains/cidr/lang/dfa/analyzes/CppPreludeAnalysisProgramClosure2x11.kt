/*
 * Gives a relation over s and b as the + of two exist terms, one over UnresolvedCallCondition and
 * one over ContainedUnresolvedCall.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * It is a class holding owner, which each ContainedUnresolvedCall it creates needs; the other
 * closures here are objects.
 */
class CppPreludeAnalysisProgramClosure2x11(private val owner: CppPreludeAnalysis) : (ExpressionBuilder, S, B) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, b: B): RmlRelationExpression {
        return with(builder) { exist(UnresolvedCallCondition(builder, s, b)) + exist(ContainedUnresolvedCall(builder, s, owner, b)) }
    }
}
