package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// (function, context, pointer, value of the pointee's deleted-memory field, dereference): "1" when the memory is deleted,
// a placeholder when that depends on the caller, unknown const when the pointee is not known. A summary: the callers
// substitute the placeholders (ParametersSubstitutorAnalysis, deletedPointerUsage).
val pointerDereferenceExpr = RmlRelation5<M, K, V, C, O>("PointerDereferenceExpr")

/**
 * Computes the dereferences of pointers whose memory may have already been deleted.
 */
class DanglingPointersAnalysis: DfaAnalysisSpecification() {

    // Every input must be produced by an analysis listed earlier in
    // OCSourceGliderService.description.
    override val input: List<RmlRelationDeclaration> by Declarations {
        +GlobalInput.curFunction
        +GlobalInput.memoryRelease
        +GlobalInput.getVarReferenceExpression
        +InputRelations.varDereference
        +GlobalInputGlobal.memoryDeletedField
        +reached
        +incomingPT
        +incomingHeapPT
        +jump
        +assigned
    }

    // Kept per function, so its callers can substitute its placeholders without analysing it
    // again.
    override val summary: List<RmlRelationDeclaration> by Declarations {
        +pointerDereferenceExpr
    }

    // (statement, context, pointer): the memory of the pointer was released before the statement and the pointer not set since
    @JvmField
    internal val DeletedPointer = RmlRelation3<S, K, V>("DeletedPointer")

    override val temp: List<RmlRelationDeclaration> by Declarations {
        +DeletedPointer
    }

    override val program by Program {
        // DeletedPointer is seeded by init and then grown by the loop, one jump per round.
        incrementalize(
            DeletedPointer,
            builder = DanglingPointersAnalysisProgramClosure2x2(this@DanglingPointersAnalysis)
        )

        assign(pointerDereferenceExpr, DanglingPointersAnalysisProgramClosure2x3(this@DanglingPointersAnalysis))
    }
}
