package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlDeclaration
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3

/**
 * Computes the usages of pointers whose memory has already been deleted.
 */
class DanglingPointersAnalysis: DfaAnalysisSpecification() {

    override val input: List<RmlDeclaration> by Declarations {
        +assignmentFromAlloc
        +GlobalInput.assignmentFromCall
        +GlobalInput.deleteExpression
        +GlobalInput.getReferenceExpression
        +GlobalInput.assignmentFromConstant
        +GlobalInput.read
        +GlobalInput.readMember
        +reached
        +incomingPTAll
        +callPT
        +functionStatement
        +returnAllocStmt
        +GlobalInput.returnCallStmt
        +jump
        +globalJump
        +assigned
    }

    override val output: List<RmlDeclaration> by Declarations {
        +deletedPointerUsage
    }

    @JvmField
    internal val DeletedMemory = RmlRelation3<S, K, C>("DeletedMemory")

    @JvmField
    internal val DeletedPointer = RmlRelation3<S, K, V>("DeletedPointer")

    @JvmField
    internal val AllocDerivedFromCall = RmlRelation2<O, C>("AllocDerivedFromCall")

    override val temp: List<RmlDeclaration> by Declarations {
        +AllocDerivedFromCall
        +DeletedMemory
        +DeletedPointer
    }

    override val program by Program {
        incrementalize(
            AllocDerivedFromCall,
            DanglingPointersAnalysisProgramClosure2x1(this@DanglingPointersAnalysis)
        )

        incrementalize(
            DeletedMemory,
            DeletedPointer,
            DanglingPointersAnalysisProgramClosure2x2(this@DanglingPointersAnalysis)
        )

        assign(deletedPointerUsage, DanglingPointersAnalysisProgramClosure2x3(this@DanglingPointersAnalysis))
    }
}
