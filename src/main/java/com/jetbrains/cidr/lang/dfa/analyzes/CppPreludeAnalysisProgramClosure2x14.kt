/*
 * Builds a relation for a given m and v that holds when some statement s of m meets one of three
 * alternatives. In the first, v is a parameter of m or a global and is either used in s or is a
 * this-variable while m is a constructor. In the second, s calls some m2 for which v is a
 * dependent global. The third is assignedGlobal(m, v).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Exists a statement of the function that uses the variable, or the variable is an assigned global.
internal object CppPreludeAnalysisProgramClosure2x14 : (ExpressionBuilder, M, V) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, m: M, v: V): RmlRelationExpression = with(builder) {
        // assignedGlobal ignores s, but because it sits inside this exist and is joined with
        // functionStatement, it still holds only when m has at least one statement.
        exist { s: S ->
            functionStatement(m, s) * (
                (
                    (GlobalInputGlobal.parameter(m, some, v, some) + GlobalInputGlobal.globalVar(v, some)) *
                        (GlobalInput.use(s, v, some) + (GlobalInputGlobal.thisVar(v) * GlobalInputGlobal.constructor(m)))
                ) + exist { m2: M ->
                    callExpression(s, m2, some) * dependentVar(m2, v, some) * GlobalInputGlobal.globalVar(v, some)
                } + assignedGlobal(m, v)
                )
        }
    }
}
