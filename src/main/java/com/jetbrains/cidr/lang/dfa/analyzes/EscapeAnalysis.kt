/*
 * Derives, from points-to and reachability facts, where pointers are used after their target is
 * invalidated or out of scope, and where references to locals or temporaries escape a function.
 * IncomingEscape is assigned first. The by-owner and by-reference variants follow, and then
 * OutOfScope and OwnerInvalidated are computed incrementally. The four outputs are built from
 * these temporaries, and escapedVarLocalReference is then narrowed by two subtractions. Closures
 * given the analysis instance can read its temporary relations, so each must run after the ones it
 * reads. escapedObjectLocalReference comes last and uses only declared input relations.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.outgoingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Output pairs of a place and a variable, assigned by closure 2x6 from the temporary relations.
 */
val invalidatedPointerUsage: RmlRelation2<O, V> = RmlRelation2("InvalidatedPointerUsage")
/**
 * Output pairs assigned by closure 2x7, after OutOfScope has been computed.
 */
val outOfScopePointerUsage: RmlRelation2<O, V> = RmlRelation2("OutOfScopePointerUsage")

// (where it escapes, local variable): the address of a local variable escapes the function
val escapedVarLocalReference: RmlRelation2<O, V> = RmlRelation2("EscapedVarLocalReference")

// (where it escapes): a reference to a local object that is no variable (a temporary) escapes the function
val escapedObjectLocalReference: RmlRelation1<O> = RmlRelation1("EscapedObjectLocalReference")

class EscapeAnalysis : DfaAnalysisSpecification() {

    override val input by Declarations {
        +InputRelations.assignmentFromVar
        +InputRelations.assignmentFromConstant
        +GlobalInput.referenceBoxing
        +GlobalInput.localReference
        +GlobalInput.varLocalReference
        +GlobalInput.gSLLocalReference
        +GlobalInput.storeConst
        +GlobalInput.fieldWrite
        +GlobalInput.endOfScope
        +GlobalInput.loopNode
        +GlobalInput.contextInfo
        +GlobalInput.varMutation
        +GlobalInput.read
        +GlobalInput.write
        +GlobalInput.returnVarStmt
        +GlobalInput.returnConstStmt
        +GlobalInput.localVar
        +GlobalInputGlobal.globalVar
        +GlobalInputGlobal.placeholderValue
        +GlobalInputGlobal.arrayType
        +GlobalInputGlobal.referenceType
        +GlobalInputGlobal.complexType
        +varType
        +reached
        +incomingPT
        +outgoingPT
        +jump
        +assigned
    }

    // The output list is built by EscapeAnalysisOutputClosure2 rather than listed inline.
    override val output by Declarations(EscapeAnalysisOutputClosure2)

    // (statement, variable, local variable, through an owner): the variable refers to the local variable (or, through an
    // owner, to memory the local variable owns) when entering the statement
    internal val IncomingEscape = RmlRelation4<S, V, V, B>("IncomingEscape")

    // Temporary (statement, variable) relation, grown by incrementalize rather than assigned once.
    internal val OutOfScope = RmlRelation2<S, V>("OutOfScope")

    // Temporary relations over (statement, variable, variable), filled by closures that receive
    // this instance.
    internal val OwnerInvalidated = RmlRelation3<S, V, V>("OwnerInvalidated")
    internal val IncomingEscapeFromOwner = RmlRelation3<S, V, V>("IncomingEscapeFromOwner")
    internal val IncomingEscapeByReference = RmlRelation3<S, V, V>("IncomingEscapeByReference")

    override val temp by Declarations {
        +IncomingEscape
        +OutOfScope
        +OwnerInvalidated
        +IncomingEscapeFromOwner
        +IncomingEscapeByReference
    }

    override val program by Program {
        // This closure gets no analysis instance, so it reads only declared relations, and the
        // later closures that read IncomingEscape rely on it running first.
        assign(IncomingEscape, EscapeAnalysisProgramClosure2x1)

        assign(IncomingEscapeFromOwner, EscapeAnalysisProgramClosure2x2(this@EscapeAnalysis))

        assign(IncomingEscapeByReference, EscapeAnalysisProgramClosure2x3(this@EscapeAnalysis))

        // incrementalize builds the relation step by step from the builder instead of in one
        // assignment.
        incrementalize(OutOfScope, builder = EscapeAnalysisProgramClosure2x4(this@EscapeAnalysis))

        incrementalize(OwnerInvalidated, builder = EscapeAnalysisProgramClosure2x5(this@EscapeAnalysis))

        // Runs after both incremental relations, which closure 2x6 may read through the instance
        // it receives.
        assign(invalidatedPointerUsage, EscapeAnalysisProgramClosure2x6(this@EscapeAnalysis))

        assign(outOfScopePointerUsage, EscapeAnalysisProgramClosure2x7(this@EscapeAnalysis))

        assign(escapedVarLocalReference, EscapeAnalysisProgramClosure2x8(this@EscapeAnalysis))

        // escaped references are narrowed down by two exclusion rules
        subtract(escapedVarLocalReference, EscapeAnalysisProgramClosure2x9)
        // Both subtractions follow the assignment, so they remove pairs from the set just
        // computed.
        subtract(escapedVarLocalReference, EscapeAnalysisProgramClosure2x10)

        // Assigned last; closure 2x11 reads only input relations.
        assign(escapedObjectLocalReference, EscapeAnalysisProgramClosure2x11)
    }
}
