/*
 * Builds a relation over v and n that holds when dependentVar(m, v, n) holds for some m that
 * satisfies curFunction. Quantifying m away leaves only the (v, n) pairs.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

// Dependent variables of the current function.
internal object CppPreludeAnalysisProgramClosure2x16 : (ExpressionBuilder, V, N) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, v: V, n: N): RmlRelationExpression = with(builder) {
        // If several m values satisfy curFunction, their (v, n) pairs merge into one result.
        exist { m: M ->
            (GlobalInput.curFunction(m) * dependentVar(m, v, n))
        }
    }
}
