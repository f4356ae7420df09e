/*
 * Builds a relation over m1 and o that holds when a raw call expression, with `some` in its first
 * position, relates some m2 to o, m2 is a redeclaration of m1, and m1 is not in
 * firstPassProcessedFunction.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CppPreludeAnalysisProgramClosure2x6 : (ExpressionBuilder, M, O) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, m1: M, o: O): RmlRelationExpression = with(builder) {
        // Because m2 is quantified away, one matching redeclaration is enough, and the negation
        // drops every m1 already in firstPassProcessedFunction.
        exist { m2: M ->
            GlobalInput.callExpressionRaw(some, m2, o) *
                GlobalInputGlobal.functionRedeclaration(m1, m2) *
                firstPassProcessedFunction(m1).not()
        }
    }
}
