/*
 * Gives a stateless relation over m and b: GlobalInput.curFunction(m) joined by * with an exist
 * over UnresolvedTransitiveFromStatement built for b.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object CppPreludeAnalysisProgramClosure2x12 : (ExpressionBuilder, M, B) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, m: M, b: B): RmlRelationExpression {
        // m is not passed into the exist term, so curFunction is the only part of the result that
        // involves m.
        return with(builder) { GlobalInput.curFunction(m) * exist(UnresolvedTransitiveFromStatement(builder, b)) }
    }
}
