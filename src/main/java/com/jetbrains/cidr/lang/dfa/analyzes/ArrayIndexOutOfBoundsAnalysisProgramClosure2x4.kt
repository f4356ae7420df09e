/*
 * Yields the (alloc, size) pairs in which size is a length of array alloc in some context m of the
 * current function, and leaves out unknown and placeholder sizes.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// The known lengths of the arrays of the current function (FieldsAnalysis follows them through the heap)
internal object ArrayIndexOutOfBoundsAnalysisProgramClosure2x4 : (ExpressionBuilder, C, C) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, alloc: C, size: C): RmlRelationExpression =
        with(assign) {
            // The existential over m drops the context, so one array can pair with several sizes,
            // one per context where its length differs.
            exist { m: M ->
                GlobalInput.curFunction(m) * arrayLength(m, alloc, size)
            } * !(size equals unknownConst) * !GlobalInputGlobal.placeholderValue(some, size)
        }
}
