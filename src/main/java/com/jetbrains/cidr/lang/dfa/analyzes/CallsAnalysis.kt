/*
 * Declares a data-flow routine over typed relations, with three phases (init, update and finish)
 * that each fill relations from closure objects defined elsewhere. The class owns its private
 * working relations as members, while the relations named in several phases (callPT, inputPT,
 * callContext and others) are top-level values shared by every CallsAnalysis instance. Input,
 * output, summary and temp declarations list which relations the routine reads, publishes,
 * summarizes and keeps for scratch work. Inside each Program block the statements are registered
 * in the order written, so callContext is computed in update and then assigned again in finish.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.outgoingPT
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaRoutineSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation6
import kotlin.reflect.full.createInstance

class CallsAnalysis : DfaRoutineSpecification() {
    /**
     * Input, output and summary relation sets come from closure objects, so what they contain is
     * defined there, not in this class.
     */
    override val input by Declarations(CallsAnalysisInputClosure2)
    override val output by Declarations(CallsAnalysisOutputClosure2)

    override val summary by Declarations(CallsAnalysisSummaryClosure2)

    // variables
    internal val ArgumentPT = RmlRelation5<S, K, M, N, C>("ArgumentPT")
    /**
     * The four comparison relations share one column signature, so the Pl1, Pl2 and PlBoth
     * variants each fill a same-shaped relation in update before their own closure fills
     * ComparisonWithPlaceholders.
     */
    internal val ComparisonWithPlaceholders = RmlRelation5<K, C, C, P, B>("ComparisonWithPlaceholders")
    internal val ComparisonWithPlaceholdersPl1 = RmlRelation5<K, C, C, P, B>("ComparisonWithPlaceholdersPl1")
    internal val ComparisonWithPlaceholdersPl2 = RmlRelation5<K, C, C, P, B>("ComparisonWithPlaceholdersPl2")
    internal val ComparisonWithPlaceholdersPlBoth = RmlRelation5<K, C, C, P, B>("ComparisonWithPlaceholdersPlBoth")
    /**
     * Same column types as the top-level callPT, and filled from the same update pass right after
     * callPT is assigned.
     */
    internal val CumulativeCallPT = RmlRelation3<O, K, C>("CumulativeCallPT")
    internal val FunctionWithMissingReturn = RmlRelation1<M>("FunctionWithMissingReturn")
    internal val AliasingFilter = RmlRelation4<S, M, K, K>("AliasingFilter")
    internal val DependentConditionsFilter = RmlRelation4<S, M, K, K>("DependentConditionsFilter")
    /**
     * Temp also holds the top-level inputPT and aliasingConsts, so these shared objects serve as
     * scratch relations of this routine while the member relations stay private to each instance.
     */
    override val temp by Declarations {
        +inputPT
        +ArgumentPT
        +ComparisonWithPlaceholders
        +ComparisonWithPlaceholdersPl1
        +ComparisonWithPlaceholdersPl2
        +ComparisonWithPlaceholdersPlBoth
        +CumulativeCallPT
        +aliasingConsts
        +FunctionWithMissingReturn
        +AliasingFilter
        +DependentConditionsFilter
    }

    // phases
    val init by Program {
        // input var analysis
        assign(inputVarMayBeAliased, CallsAnalysisInitClosure2x1)
        // aliasing
        assign(aliasingConsts, CallsAnalysisInitClosure2x2)
        // method dependencies
        assign(FunctionWithMissingReturn, CallsAnalysisInitClosure2x3)
    }

    /**
     * Holds only callPT; the list is built once when the object is constructed and typed to
     * three-column O, K, C relations.
     */
    val loopRelations = listOf<RmlRelation3<O, K, C>>(callPT)

    /**
     * Closures that take this@CallsAnalysis are built per instance and receive the routine itself,
     * unlike the stateless closure objects passed elsewhere.
     */
    val update by Program {
        unite(ArgumentPT, CallsAnalysisUpdateClosure2x1)
        // The one incrementalize step in the routine; inputPT is updated through it rather than
        // through assign or unite.
        incrementalize(inputPT, CallsAnalysisUpdateClosure2x2(this@CallsAnalysis))
        assign(substitutePlaceholders, CallsAnalysisUpdateClosure2x3)
        unite(ComparisonWithPlaceholdersPl1, CallsAnalysisUpdateClosure2x4)
        unite(ComparisonWithPlaceholdersPl2, CallsAnalysisUpdateClosure2x5)
        unite(ComparisonWithPlaceholdersPlBoth, CallsAnalysisUpdateClosure2x6)
        unite(ComparisonWithPlaceholders, CallsAnalysisUpdateClosure2x7(this@CallsAnalysis))
        assign(AliasingFilter, CallsAnalysisUpdateClosure2x8)
        assign(DependentConditionsFilter, CallsAnalysisUpdateClosure2x9(this@CallsAnalysis))
        assign(DependentConditionsFilter, CallsAnalysisUpdateClosure2x10(this@CallsAnalysis))
        // call analysis
        assign(callContext, CallsAnalysisUpdateClosure2x11(this@CallsAnalysis))
        // callPT is assigned only after callContext, and CumulativeCallPT is united right after
        // from the same pass.
        assign(callPT, CallsAnalysisUpdateClosure2x12)
        unite(CumulativeCallPT, CallsAnalysisUpdateClosure2x13)
        // adding constraints to PT
        unite(outgoingPT, CallsAnalysisUpdateClosure2x14(this@CallsAnalysis))
        // outgoingPT gets two unite steps in a row from different closures, so both contribute to
        // it.
        unite(outgoingPT, CallsAnalysisUpdateClosure2x15)
    }

    /**
     * Runs the finishing assignments; mergedCallContext follows the reassignment of callContext,
     * and functionInputPT follows functionArgumentPT.
     */
    val finish by Program {
        // filter
        assign(modifiedGlobalsPT, CallsAnalysisFinishClosure2x1)
        assign(functionResultPT, CallsAnalysisFinishClosure2x2(this@CallsAnalysis))

        assign(callContext, CallsAnalysisFinishClosure2x3)
        assign(mergedCallContext, CallsAnalysisFinishClosure2x4)

        assign(functionArgumentPT, CallsAnalysisFinishClosure2x5(this@CallsAnalysis))
        assign(functionInputPT, CallsAnalysisFinishClosure2x6)
    }

}

/**
 * Unlike the member relations, each top-level relation also receives its column domain names, got
 * by creating an instance of each domain class with createInstance, which throws if a class lacks
 * a constructor usable without arguments.
 */
val callPT = RmlRelation3<O, K, C>(
  "CallPT", listOf<RmlDomainType>(O::class.createInstance(), K::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

/**
 * Has two C columns, so the domain name list repeats C's name, in the same order as the type
 * parameters.
 */
val substitutePlaceholders = RmlRelation5<S, M, K, C, C>(
  "SubstitutePlaceholders", listOf<RmlDomainType>(S::class.createInstance(), M::class.createInstance(), K::class.createInstance(), C::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

/**
 * Same column types as ArgumentPT, but a separate shared object named InputPT.
 */
val inputPT = RmlRelation5<S, K, M, N, C>(
  "InputPT", listOf<RmlDomainType>(S::class.createInstance(), K::class.createInstance(), M::class.createInstance(), N::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val callContext = RmlRelation3<S, K, K>(
  "CallContext", listOf<RmlDomainType>(S::class.createInstance(), K::class.createInstance(), K::class.createInstance()).map { it.domainTypeName }
)

val mergedCallContext = RmlRelation4<M, K, M, K>(
  "MergedCallContext", listOf<RmlDomainType>(M::class.createInstance(), K::class.createInstance(), M::class.createInstance(), K::class.createInstance()).map { it.domainTypeName }
)

/**
 * functionArgumentPT and functionInputPT have identical six-column signatures and differ only by
 * name.
 */
val functionArgumentPT = RmlRelation6<M, K, M, K, N, C>(
  "FunctionArgumentPT", listOf<RmlDomainType>(M::class.createInstance(), K::class.createInstance(), M::class.createInstance(), K::class.createInstance(), N::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)
val functionInputPT = RmlRelation6<M, K, M, K, N, C>(
  "FunctionInputPT", listOf<RmlDomainType>(M::class.createInstance(), K::class.createInstance(), M::class.createInstance(), K::class.createInstance(), N::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)
val inputVarMayBeAliased = RmlRelation3<M, N, R>(
  "InputVarMayBeAliased", listOf<RmlDomainType>(M::class.createInstance(), N::class.createInstance(), R::class.createInstance()).map { it.domainTypeName }
)
val aliasingConsts = RmlRelation3<K, C, C>(
  "AliasingConsts", listOf<RmlDomainType>(K::class.createInstance(), C::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val functionResultPT= RmlRelation3<M, K, C>(
  "FunctionResultPT", listOf<RmlDomainType>(M::class.createInstance(), K::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

/**
 * The one relation here with a V column.
 */
val modifiedGlobalsPT = RmlRelation4<M, K, V, C>(
  "ModifiedGlobalsPT", listOf<RmlDomainType>(M::class.createInstance(), K::class.createInstance(), V::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)
