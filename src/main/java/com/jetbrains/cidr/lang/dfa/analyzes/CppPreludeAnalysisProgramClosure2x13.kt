/*
 * Builds a relation for a given m and v by joining the globalVar test on v with the existentially
 * closed result of the nested closure CppPreludeAnalysisProgramClosure2x13x1, which receives the
 * same builder, m and v.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// A global variable combined with an existential over the inner closure.
internal object CppPreludeAnalysisProgramClosure2x13 : (ExpressionBuilder, M, V) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, m: M, v: V): RmlRelationExpression = with(builder) {
        // Both operands constrain the same v, so only v values that pass both tests remain.
        GlobalInputGlobal.globalVar(v, some) * exist(CppPreludeAnalysisProgramClosure2x13x1(builder, m, v))
    }
}
