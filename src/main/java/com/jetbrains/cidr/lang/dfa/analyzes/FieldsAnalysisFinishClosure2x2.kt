/*
 * Builds the relation that pairs an object alloc with the size object held in its array-length
 * field, for the function currently analysed.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object FieldsAnalysisFinishClosure2x2 : (ExpressionBuilder, M, C, C) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, m: M, alloc: C, size: C): RmlRelationExpression = with(assign) {
        // The incoming edge may hold at any statement s. When alloc is a placeholder value,
        // though, s must be m's start statement, so a placeholder's size is taken only from m's
        // input.
        GlobalInput.curFunction(m) *
                exist { s: S, f: F ->
                    incomingHeapPT(s, some, alloc, f, size) * GlobalInputGlobal.arrayLengthField(f) *
                            (GlobalInputGlobal.placeholderValue(some, alloc) implies InputRelations.startStmt(m, s))
                }
    }
}
