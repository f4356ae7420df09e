package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.api.rml.nullPointer
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Dereference [h] of the pointer [v] in the current function [m] and context [ptr]: [deleted] is the value of the
// deleted-memory field of what [v] points to ("1": deleted), or "1" when [v] itself was released and not set since, or
// unknown const when [v] may point to unknown memory.
class DanglingPointersAnalysisProgramClosure2x3(private val analysis: DanglingPointersAnalysis) : (ExpressionBuilder, M, K, V, C, O) -> RmlRelationExpression {
    /**
     * The result is empty unless v is dereferenced at some statement s that is reached in context
     * ptr.
     */
    override fun invoke(expressionBuilder: ExpressionBuilder, m: M, ptr: K, v: V, deleted: C, h: O): RmlRelationExpression =
        with(expressionBuilder) {
            // m is bound only by curFunction; nothing here ties s to m. The three branches are
            // joined by +, so one dereference can yield several deleted values at once.
            // nullPointer and unknownConst are kept out of the heap branch, so unknownConst comes
            // only from the second branch. A pointer to nullPointer adds nothing unless
            // DeletedPointer holds.
            GlobalInput.curFunction(m) * exist { s: S ->
                InputRelations.varDereference(s, v, h) * reached(s, ptr) * (
                    (analysis.DeletedPointer(s, ptr, v) * (deleted equals const<C>("1"))) +
                        (incomingPT(s, ptr, v, unknownConst) * (deleted equals unknownConst)) +
                        exist { alloc: C, f: F ->
                            !(alloc equals nullPointer) * !(alloc equals unknownConst) *
                                incomingPT(s, ptr, v, alloc) *
                                GlobalInputGlobal.memoryDeletedField(f) *
                                incomingHeapPT(s, ptr, alloc, f, deleted)
                        })
            }
        }
}
