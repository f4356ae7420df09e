/*
 * Relates s, m1 and o when a raw call expression links s, some m2 and o, m2 is a redeclaration of
 * m1, and o appears in no recursiveCall fact.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CppPreludeAnalysisProgramClosure2x9 : (ExpressionBuilder, S, M, O) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, m1: M, o: O): RmlRelationExpression = with(builder) {
        // The recursion check sits outside exist, so it ignores m2 and removes o for every s and
        // m1 alike.
        exist { m2: M ->
            GlobalInput.callExpressionRaw(s, m2, o) * GlobalInputGlobal.functionRedeclaration(m1, m2)
        } * recursiveCall(some, o).not()
    }
}
