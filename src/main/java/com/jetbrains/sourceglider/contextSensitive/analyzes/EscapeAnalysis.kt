package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4

class EscapeAnalysis : DfaAnalysisSpecification() {

    override val input by Declarations {
        +GlobalInput.assignmentFromVar
        +GlobalInput.arrayTypeVariable
        +GlobalInput.referenceTypeVariable
        +GlobalInput.declarator
        +GlobalInput.assignmentFromLocalReference
        +GlobalInput.globalAssignmentFromLocalRef
        +GlobalInput.endOfScope
        +GlobalInput.loopNode
        +GlobalInput.contextInfo
        +GlobalInput.varMutation
        +GlobalInput.read
        +GlobalInput.privateField
        +GlobalInput.globalAssignmentFromVar
        +GlobalInput.returnVarStmt
        +reached
        +jump
        +assigned
        +GlobalInput.complexTypeVariable
    }

    override val output by Declarations(EscapeAnalysisOutputClosure2)

    internal val IncomingEscape = RmlRelation4<S, V, V, B>("IncomingEscape")
    internal val OutgoingEscape = RmlRelation4<S, V, V, B>("OutgoingEscape")
    internal val CumulativeEscape = RmlRelation4<S, V, V, B>("CumulativeEscape")

    internal val OutOfScope = RmlRelation2<S, V>("OutOfScope")

    internal val OwnerInvalidated = RmlRelation3<S, V, V>("OwnerInvalidated")
    internal val IncomingEscapeFromOwner = RmlRelation3<S, V, V>("IncomingEscapeFromOwner")
    internal val IncomingEscapeByReference = RmlRelation3<S, V, V>("IncomingEscapeByReference")

    override val temp by Declarations {
        +IncomingEscape
        +OutgoingEscape
        +CumulativeEscape
        +OutOfScope
        +OwnerInvalidated
        +IncomingEscapeFromOwner
        +IncomingEscapeByReference
    }

    override val program by Program {
        incrementalize(arrayOf(IncomingEscape, OutgoingEscape), EscapeAnalysisProgramClosure2x1(this@EscapeAnalysis))

        assign(IncomingEscapeFromOwner, EscapeAnalysisProgramClosure2x2(this@EscapeAnalysis))

        assign(IncomingEscapeByReference, EscapeAnalysisProgramClosure2x3(this@EscapeAnalysis))

        incrementalize(arrayOf(OutOfScope), EscapeAnalysisProgramClosure2x4(this@EscapeAnalysis))

        incrementalize(arrayOf(OwnerInvalidated), EscapeAnalysisProgramClosure2x5(this@EscapeAnalysis))

        assign(invalidatedPointerUsage, EscapeAnalysisProgramClosure2x6(this@EscapeAnalysis))

        assign(outOfScopePointerUsage, EscapeAnalysisProgramClosure2x7(this@EscapeAnalysis))

        assign(escapedObject, EscapeAnalysisProgramClosure2x8(this@EscapeAnalysis))

        // escaped objects are narrowed down by two exclusion rules
        subtract(escapedObject, EscapeAnalysisProgramClosure2x9)
        subtract(escapedObject, EscapeAnalysisProgramClosure2x10)
    }
}
