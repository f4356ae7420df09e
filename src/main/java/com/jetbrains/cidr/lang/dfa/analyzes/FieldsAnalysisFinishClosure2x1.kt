/*
 * Builds the relation selecting heap edges c1.f to c2 that function m, in context k, leaves at its
 * exit, when c1.f also gained a target absent from m's input heap.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object FieldsAnalysisFinishClosure2x1 : (ExpressionBuilder, M, K, C, F, C) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, m: M, k: K, c1: C, f: F, c2: C): RmlRelationExpression = with(assign) {
        // The check over c ignores c2, so one new target of c1.f is enough. The negations drop a
        // placeholder c2 when c1.f may be unknown at exit. They also drop constant "1" for a
        // deleted-memory field when m's result may point to c1 and to another object.
        exist { s: S ->
            InputRelations.exitStmt(m, s) * outgoingHeapPT(s, k, c1, f, c2) *
                    exist { c: C -> outgoingHeapPT(s, k, c1, f, c) * !inputHeapPT(m, c1, f, c) } *
                    !(outgoingHeapPT(s, k, c1, f, unknownConst) * GlobalInputGlobal.placeholderValue(some, c2)) *
                    !(GlobalInputGlobal.memoryDeletedField(f) * (c2 equals const<C>("1")) *
                            exist { c3: C -> !(c1 equals c3) * functionResultPT(m, k, c1) * functionResultPT(m, k, c3) })
        }
    }
}
