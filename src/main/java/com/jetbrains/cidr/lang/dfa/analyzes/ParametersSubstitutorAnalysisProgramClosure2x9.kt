/*
 * Entry point of the chain: wraps a new ExistM in exist, so the result quantifies over M with o
 * and mPrev fixed.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Stateless object; each call builds from the builder passed in.
 */
object ParametersSubstitutorAnalysisProgramClosure2x9 : (ExpressionBuilder, O, M) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, o: O, mPrev: M): RmlRelationExpression =
        builder.exist(
            ExistM(
                builder,
                o,
                mPrev
            )
        )
}
