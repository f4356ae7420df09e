/*
 * Builds a filter for one c and field f as the sum of three terms: c is a record instance with a
 * subtypeTC-related type r2 that GlobalInputGlobal.field lists for f; c is a placeholder value
 * whose f appears in currentInputHeapPT; or c is any memory allocation and f is a
 * memoryDeletedField.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object FieldsAnalysisInitFiltersClosure2x1 : (ExpressionBuilder, C, F) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, c: C, f: F): RmlRelationExpression = with(builder) {
        (exist { r1: R, r2: R ->
            recordInstance(c, r1) * subtypeTC(r1, r2) * GlobalInputGlobal.field(f, r2, some)
        } + (GlobalInputGlobal.placeholderValue(some, c) * currentInputHeapPT(c, f, some))) +
        (allMemoryAllocations(c, some, some) * GlobalInputGlobal.memoryDeletedField(f))
    }
}
