package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// A field of the record whose type is a pointer, a reference or not a record.
internal class CppPreludeAnalysisProgramClosure2x18x1x2(
    private val builder: ExpressionBuilder,
    private val f: F,
    private val r: R
) : (T) -> RmlRelationExpression {
    override fun invoke(t: T): RmlRelationExpression = with(builder) {
        // Only fields whose type is a record and neither a pointer nor a reference are left out.
        // The test !recordType(t, some) rejects t as a type of any record, not just r.
        GlobalInputGlobal.field(f, r, t) *
            ((GlobalInputGlobal.pointerType(t) + GlobalInputGlobal.referenceType(t)) + !GlobalInputGlobal.recordType(t, some))
    }
}
