/*
 * Wraps GlobalInput.curFunction as a one-argument relation over m, so it fits where a builder
 * closure taking a single M is expected.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object CppPreludeAnalysisProgramClosure2x7 : (ExpressionBuilder, M) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, m: M): RmlRelationExpression = with(builder) {
        GlobalInput.curFunction(m)
    }
}
