/*
 * Builds a filter over m as a single conjunction: m must be current, a raw private function, free
 * of recursive calls and free of function-pointer redeclarations.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Current private function that is not recursive and has no redeclaration used as a function pointer.
internal object CppPreludeAnalysisProgramClosure2x8 : (ExpressionBuilder, M) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, m: M): RmlRelationExpression = with(builder) {
        // Removing any one factor widens the result, for example a current private m with any
        // recursive call fails here, and the exist block is negated whole, so a single
        // redeclaration m2 in functionPointerUse excludes m.
        GlobalInput.curFunction(m) *
            GlobalInputGlobal.privateFunctionRaw(m) *
            recursiveCall(m, some).not() *
            exist { m2: M ->
                GlobalInputGlobal.functionPointerUse(m2) * GlobalInputGlobal.functionRedeclaration(m, m2)
            }.not()
    }
}
