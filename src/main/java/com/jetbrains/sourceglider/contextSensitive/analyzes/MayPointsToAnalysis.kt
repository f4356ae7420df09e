/*
 * Builds a dataflow analysis specification out of RML relations. The input and output declaration
 * lists come from separate closures. All fifteen relations declared in the class are registered as
 * temporaries. The program block then runs its statements in a fixed order: an optional first step
 * guarded by GlobalInput.hasErrors, then assignments and incremental updates of filter, context,
 * reachability and value-use relations, then mayPointsToAnalysis, and last the null-dereference
 * and constant-value results. Five top-level relations at the end take their column types from
 * instances of the domain classes.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.P
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlDeclaration
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlStatementBlock
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstFalse
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4
import kotlin.reflect.full.createInstance

/**
 * Several program closures receive this instance as a constructor argument, and because its
 * internal members are visible within the module, those closures can read them.
 */
class MayPointsToAnalysis : DfaAnalysisSpecification() {
    /**
     * Defaults to false and is passed as the second argument to mayPointsToAnalysis in the program
     * block.
     */
    internal val GlobalMode = option("GlobalMode", false)

    /**
     * Filled by incrementalize rather than assign, through a closure that also receives this
     * instance.
     */
    internal val ReachedUnconditionally = RmlRelation2<S, K>("ReachedUnconditionally")
    private val LoopConditionUpdated = RmlRelation1<O>("LoopConditionUpdated")
    private val LoopExit = RmlRelation2<I, I>("LoopExit")
    private val LoopWithExtraExit = RmlRelation1<I>("LoopWithExtraExit")
    private val EndlessLoopEntry = RmlRelation1<I>("EndlessLoopEntry")

    internal val FunctionWithContexts = RmlRelation1<M>("FunctionWithContexts")
    /**
     * Assigned right after valueUsed is incrementalized, then passed as the first argument to
     * mayPointsToAnalysis.
     */
    private val ValueUsed2 = RmlRelation3<S, S, V>("ValueUsed2")
    private val DeletedMemory = RmlRelation3<S, K, C>("DeletedMemory")
    private val DeletedPointer = RmlRelation3<S, K, V>("DeletedPointer")
    /**
     * Assigned at the start of the program, before the filter relations and before the
     * comparison-with-constant steps.
     */
    internal val EqualityToConstNode = RmlRelation3<S, V, C>("EqualityToConstNode")
    internal val NonEqualityToConstNode = RmlRelation3<S, V, C>("NonEqualityToConstNode")
    private val WriteReachable = RmlRelation3<S, V, O>("WriteReachable")

    private val SuppressConstantConds = RmlRelation1<O>("SuppressConstantConds")
    private val UnusedBinding = RmlRelation1<O>("UnusedBinding")
    /**
     * Its four columns run S, V, C, P, and it is assigned right after comparisonWithVarBranch.
     */
    internal val ComparisonWithConstBranch = RmlRelation4<S, V, C, P>("ComparisonWithConstBranch")


    /**
     * Unlike temp, the input and output lists are not built inline from this class's relations.
     */
    override val input: List<RmlDeclaration> by Declarations(MayPointsToAnalysisInputClosure2)

    override val output: List<RmlDeclaration> by Declarations(MayPointsToAnalysisOutputClosure2)

    /**
     * Lists each relation declared in this class exactly once; a relation left out of this list
     * would not be among the specification's temporary declarations.
     */
    override val temp: List<RmlDeclaration> by Declarations {
        +ReachedUnconditionally
        +LoopConditionUpdated
        +LoopExit
        +LoopWithExtraExit
        +EndlessLoopEntry
        +FunctionWithContexts
        +ValueUsed2
        +DeletedMemory
        +DeletedPointer
        +EqualityToConstNode
        +NonEqualityToConstNode
        +WriteReachable
        +SuppressConstantConds
        +UnusedBinding
        +ComparisonWithConstBranch
    }

    override val program: RmlStatementBlock by Program{
        // Runs the first closure only when hasErrors differs from ConstFalse, while every
        // statement after it runs regardless.
        If(not(GlobalInput.hasErrors equals ConstFalse), MayPointsToAnalysisProgramClosure2x1(this@MayPointsToAnalysis))
        assign(EqualityToConstNode, MayPointsToAnalysisProgramClosure2x2)
        assign(NonEqualityToConstNode, MayPointsToAnalysisProgramClosure2x3)

        assign(comparisonWithVarBranch, MayPointsToAnalysisProgramClosure2x4)
        assign(ComparisonWithConstBranch, MayPointsToAnalysisProgramClosure2x5)
        assign(equalityToConstNodeFilter, MayPointsToAnalysisProgramClosure2x6(this@MayPointsToAnalysis))
        assign(nonEqualityToConstNodeFilter, MayPointsToAnalysisProgramClosure2x7(this@MayPointsToAnalysis))
        assign(functionWithMissingReturn, MayPointsToAnalysisProgramClosure2x8)
        assign(FunctionWithContexts, MayPointsToAnalysisProgramClosure2x9)
        assign(mallocCallWithDispatcher, MayPointsToAnalysisProgramClosure2x10)
        assign(startStmt2, MayPointsToAnalysisProgramClosure2x11(this@MayPointsToAnalysis))
        // One of two incrementalize steps, with the same call shape as the assign steps.
        incrementalize(functionStatementWithContext, MayPointsToAnalysisProgramClosure2x12)
        assign(globalJump, MayPointsToAnalysisProgramClosure2x13)
        assign(PTFilter, MayPointsToAnalysisProgramClosure2x14(this@MayPointsToAnalysis))
        assign(assignmentFromConstAll, MayPointsToAnalysisProgramClosure2x15)
        assign(fieldsPT, MayPointsToAnalysisProgramClosure2x16)
        incrementalize(ReachedUnconditionally, MayPointsToAnalysisProgramClosure2x17(this@MayPointsToAnalysis))
        incrementalize(valueUsed, MayPointsToAnalysisProgramClosure2x18)
        assign(ValueUsed2, MayPointsToAnalysisProgramClosure2x19)
        // Progress messages bracket the points-to computation.
        print("Computing All PT")
        assign(reached, MayPointsToAnalysisProgramClosure2x20(this@MayPointsToAnalysis))
        assign(cumulativeReached, MayPointsToAnalysisProgramClosure2x21(this@MayPointsToAnalysis))
        assign(cumulativePT, MayPointsToAnalysisProgramClosure2x22)
        assign(comparisonWithConstNode, MayPointsToAnalysisProgramClosure2x23(this@MayPointsToAnalysis))
        assign(comparisonWithConstNodeFilter, MayPointsToAnalysisProgramClosure2x24(this@MayPointsToAnalysis))
        // Runs only after every earlier assignment, taking ValueUsed2 and the GlobalMode option as
        // its arguments.
        mayPointsToAnalysis(ValueUsed2, GlobalMode)
        println("")

        // The three result relations are computed only after the points-to step.
        assign(nullDereference, MayPointsToAnalysisProgramClosure2x25)
        assign(constantParameter, MayPointsToAnalysisProgramClosure2x26)
        assign(constantFunctionResult, MayPointsToAnalysisProgramClosure2x27)
        println("Finished")
    }


}

/**
 * Gets each column's domain name by creating a domain-class instance through reflection and
 * reading domainTypeName; createInstance throws if a class lacks a constructor callable without
 * arguments, which would fail initialization of this top-level value.
 */
val NullDereference = RmlRelation1<O>(
        "NullDereference",
        listOf(
                O::class.createInstance()
        ).map { it.domainTypeName }
)

/**
 * The column names follow the order of the type parameters, V and then C.
 */
val ConstantParameter = RmlRelation2<V, C>(
        "ConstantParameter",
        listOf(
                V::class.createInstance(),
                C::class.createInstance()
        ).map { it.domainTypeName }
)

val ConstantFunctionResult = RmlRelation2<M, C>(
        "ConstantFunctionResult",
        listOf(
                M::class.createInstance(),
                C::class.createInstance()
        ).map { it.domainTypeName }
)

/**
 * Four columns in the order S, K, S, K, matching the type arguments.
 */
val GlobalJump = RmlRelation4<S, K, S, K>(
        "GlobalJump",
        listOf(
                S::class.createInstance(),
                K::class.createInstance(),
                S::class.createInstance(),
                K::class.createInstance()
        ).map { it.domainTypeName }
)

/**
 * Shares its two column types with the first two columns of ValueUsed2.
 */
val ValueUsed = RmlRelation2<S, V>(
        "ValueUsed",
        listOf(
                S::class.createInstance(),
                V::class.createInstance()
        ).map { it.domainTypeName }
)
