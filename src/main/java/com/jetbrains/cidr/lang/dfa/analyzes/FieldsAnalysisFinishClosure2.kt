/*
 * Adds three assignment statements to a statement block in a fixed order: modifiedHeapPT, then
 * arrayLength, then fieldValueUsage.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object FieldsAnalysisFinishClosure2 : (StatementBlockBuilder) -> Unit {
    override fun invoke(builder: StatementBlockBuilder) {
        builder.assign(modifiedHeapPT, FieldsAnalysisFinishClosure2x1)
        builder.assign(arrayLength, FieldsAnalysisFinishClosure2x2)
        // Each m, k, c, o, f tuple needs m to be the current function; the helper receives f, o,
        // k, c, not the lambda's order.
        builder.assign(fieldValueUsage) { m, k, c, o, f ->
            GlobalInput.curFunction(m) * exist(FieldsAnalysisFinishClosure2x3x1(this, f, o, k, c))
        }
    }
}
