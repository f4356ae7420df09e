/*
 * Declares a prelude dataflow analysis as a relational program and defines the relation constants
 * that describe its results. The analysis lists the GlobalInput relations it reads, the relations
 * it outputs and four internal scratch relations, each registered through a `Declarations` block
 * with unary plus. The `program` block then binds each target relation to a rule, written inline
 * for the jump relation and through a closure class for every other step, using `assign`,
 * `incrementalize` or `unite`. The top-level values create named relations whose column type names
 * come from reflectively built domain instances.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.N
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation5
import kotlin.reflect.full.createInstance

/**
 * Each override is a delegated property, so the relation sets are produced by the `Declarations`
 * and `Program` builders rather than stored directly in this class.
 */
class PreludeAnalysis : DfaAnalysisSpecification() {
    /**
     * Every input comes from `GlobalInput`. Any relation that a program step reads but that is not
     * listed here or produced by an earlier step would have no source.
     */
    override val input by Declarations {
        + GlobalInput.assignmentFromVar
        + GlobalInput.assignmentFromExpression
        + GlobalInput.assignmentFromConstant
        + GlobalInput.assignmentFromCall
        + GlobalInput.assignmentFromCondition
        + GlobalInput.getReferenceExpression
        + GlobalInput.startStmt
        + GlobalInput.globalStmt
        + GlobalInput.externalCall
        + GlobalInput.declarator
        + GlobalInput.parameter
        + GlobalInput.privateField
        + GlobalInput.nonInitializedDeclarator
        + GlobalInput.globalConstant
        + GlobalInput.outerScopeVarUse
        + GlobalInput.lambdaDefaultCaptureByRef
        + GlobalInput.callExpression
        + GlobalInput.callExpressionSameReceiver
        + GlobalInput.memberField
        + GlobalInput.read
        + GlobalInput.arrayTypeVariable
        + GlobalInput.complexTypeVariable
        + GlobalInput.volatileVariable
        + GlobalInput.conditionalJump
        + GlobalInput.unconditionalJump
        + GlobalInput.allocDispatcher
        + GlobalInput.returnConstStmt
        + GlobalInput.callConstArgument
        + GlobalInput.heapSensitiveConstant
    }

    /**
     * These are the relations the analysis exposes. `hasReferences` also receives rows from two
     * separate steps in `program`.
     */
    override val output by Declarations {
        + complexVariable

        + functionStatement
        + hasReferences
        + assigned
        + assignedRecursive
        + fieldFlow

        + jump

        + uncontrolledFields

        + assignmentFromAlloc
        + returnAllocStmt
        + callAllocArgument
        + heapInsensitiveConstant
    }

    /**
     * Scratch relations are `internal` rather than private, so the closure classes, which receive
     * this instance, can refer to them from outside this class.
     */
    internal val JumpTC: RmlRelation2<S, S> = RmlRelation2("JumpTC")

    internal val GetReferenceExpressionWithLambda: RmlRelation2<S, V> = RmlRelation2("GetReferenceExpressionWithLambda")

    internal val GlobalStmtWithJumps: RmlRelation1<S> = RmlRelation1("GlobalStmtWithJumps")

    internal val AssignmentFromConstantWithGlobals: RmlRelation3<S, V, C> = RmlRelation3("AssignmentFromConstantWithGlobals")

    /**
     * Relations listed here are computed inside `program` but are absent from the output set.
     */
    override val temp by Declarations {
        + JumpTC
        + GetReferenceExpressionWithLambda
        + GlobalStmtWithJumps
        + AssignmentFromConstantWithGlobals
    }

    /**
     * Steps run in the order written. `hasReferences` is the target of both an `incrementalize`
     * step and a later `unite` step, so moving either step changes which rows exist when the other
     * runs.
     */
    override val program by Program {
        // A jump is either unconditional or conditional, whatever the condition
        assign(jump) { s1, s2 ->
            GlobalInput.unconditionalJump(s1, s2) + GlobalInput.conditionalJump(s1, s2, some, some)
        }
        // Closures taking no argument are referenced as plain values. Those that need this
        // analysis's internal relations are constructed with `this@PreludeAnalysis`.
        assign(complexVariable, PreludeAnalysisProgramClosure2x2)
        incrementalize(arrayOf(functionStatement), PreludeAnalysisProgramClosure2x3)
        // `JumpTC` is filled here, after `jump` is assigned above, and before
        // `GlobalStmtWithJumps` is filled at the `2x7` step.
        incrementalize(arrayOf(JumpTC), PreludeAnalysisProgramClosure2x4(this@PreludeAnalysis))
        assign(GetReferenceExpressionWithLambda, PreludeAnalysisProgramClosure2x5(this@PreludeAnalysis))
        incrementalize(arrayOf(hasReferences), PreludeAnalysisProgramClosure2x6(this@PreludeAnalysis))
        incrementalize(arrayOf(GlobalStmtWithJumps), PreludeAnalysisProgramClosure2x7(this@PreludeAnalysis))
        // This adds a second rule for `hasReferences`. It uses `unite`, while the earlier step
        // targeting the same relation uses `incrementalize`.
        unite(hasReferences, PreludeAnalysisProgramClosure2x8(this@PreludeAnalysis))
        assign(fieldFlow, PreludeAnalysisProgramClosure2x9)
        assign(assigned, PreludeAnalysisProgramClosure2x10)
        incrementalize(arrayOf(assignedRecursive), PreludeAnalysisProgramClosure2x11)
        // The scratch relation `AssignmentFromConstantWithGlobals` is filled just before the
        // `assignmentFromAlloc` step, which is the next closure constructed with this instance.
        assign(AssignmentFromConstantWithGlobals, PreludeAnalysisProgramClosure2x12)
        assign(assignmentFromAlloc, PreludeAnalysisProgramClosure2x13(this@PreludeAnalysis))
        assign(returnAllocStmt, PreludeAnalysisProgramClosure2x14)
        assign(callAllocArgument, PreludeAnalysisProgramClosure2x15)
        assign(heapInsensitiveConstant, PreludeAnalysisProgramClosure2x16)
        assign(uncontrolledFields, PreludeAnalysisProgramClosure2x17)
    }
}

/**
 * Each column's type name is read from a fresh domain instance made by `createInstance`. That call
 * needs a constructor with no required parameters and throws `IllegalArgumentException` if the
 * class has none. For example, `S` and `V` yield a two-element list of names.
 */
val AssignedRecursive = RmlRelation2<S, V>("AssignedRecursive", listOf(S::class.createInstance(), V::class.createInstance()).map { it.domainTypeName})
val Assigned = RmlRelation2<S, V>("Assigned", listOf(S::class.createInstance(), V::class.createInstance()).map { it.domainTypeName})
val HasReferences = RmlRelation2<S, V>("HasReferences", listOf(S::class.createInstance(), V::class.createInstance()).map { it.domainTypeName})
/**
 * Column order follows the type arguments, so the list here must stay `M`, `O`, `S` to match
 * `RmlRelation3<M, O, S>`.
 */
val FunctionStatement = RmlRelation3<M, O, S>(
    "FunctionStatement",
    listOf(M::class.createInstance(), O::class.createInstance(), S::class.createInstance()).map { it.domainTypeName }
)

val FieldFlow = RmlRelation4<S, V, M, O>(
    "FieldFlow",
    listOf(
        S::class.createInstance(),
        V::class.createInstance(),
        M::class.createInstance(),
        O::class.createInstance()
    ).map { it.domainTypeName }
)
val ComplexVariable = RmlRelation1<V>("ComplexVariable", listOf(V::class.createInstance()).map { it.domainTypeName })
/**
 * Both columns use the domain `S`, so the name list holds the same type name twice.
 */
val Jump = RmlRelation2<S, S>("Jump", listOf(S::class.createInstance(), S::class.createInstance()).map { it.domainTypeName })

val UncontrolledFields = RmlRelation2<O, V>("UncontrolledFields", listOf(O::class.createInstance(), V::class.createInstance()).map { it.domainTypeName })

/**
 * The four columns are `S`, `K`, `V`, `C` in that order, and their type names are derived the same
 * way as in the relations above.
 */
val AssignmentFromAlloc = RmlRelation4<S, K, V, C>(
    "AssignmentFromAlloc",
    listOf(
        S::class.createInstance(),
        K::class.createInstance(),
        V::class.createInstance(),
        C::class.createInstance()
    ).map { it.domainTypeName }
)


val ReturnAllocStmt = RmlRelation3<S, K, C>(
    "ReturnAllocStmt",
    listOf(S::class.createInstance(), K::class.createInstance(), C::class.createInstance()).map { it.domainTypeName })

/**
 * This is the only five-column relation here, and its name list must keep all five domains in the
 * order of the type arguments.
 */
val CallAllocArgument = RmlRelation5<S, K, O, N, C>(
    "CallAllocArgument",
    listOf(
        S::class.createInstance(),
        K::class.createInstance(),
        O::class.createInstance(),
        N::class.createInstance(),
        C::class.createInstance()
    ).map { it.domainTypeName }
)

/**
 * This relation has a single `C` column, so its name list contains one entry.
 */
val  HeapInsensitiveConstant = RmlRelation1<C>("HeapInsensitiveConstant", listOf(C::class.createInstance()).map { it.domainTypeName })
