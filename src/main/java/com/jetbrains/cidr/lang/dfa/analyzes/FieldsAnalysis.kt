/*
 * Declares a relational data-flow routine over heap points-to facts, written as RML relations and
 * statement blocks. The class provides the input, output, summary and temp relation lists and the
 * init, initFilters, update, iterateHeapPTOverJumps and finish programs, each built from closure
 * objects. Most update rules feed the file-level relation outgoingHeapPT, while the cumulative and
 * filter relations are class members. Relations declared at file level are single objects that the
 * class refers to directly by name.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.outgoingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaRoutineSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatementBlock
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5

class FieldsAnalysis : DfaRoutineSpecification() {
  /**
   * Each of these lists is built by the Declarations delegate from a closure, so its contents come
   * from that closure and not from this class.
   */
  override val input: List<RmlRelationDeclaration> by Declarations(FieldsAnalysisInputClosure2)
  override val output: List<RmlRelationDeclaration> by Declarations(FieldsAnalysisOutputClosure2)
  override val summary: List<RmlRelationDeclaration> by Declarations(FieldsAnalysisSummaryClosure2)

  /**
   * This relation has the same column types as incomingHeapPT and outgoingHeapPT.
   */
  internal val OutgoingHeapPTCumulative = RmlRelation5<S, K, C, F, C>("OutgoingHeapPTCumulative")
  internal val IncomingPTAllCumulative = RmlRelation4<S, K, V, C>("IncomingPTAllCumulative")
  /**
   * HeapPTFilter and HeapPTConditionFilter share one four-column signature, and in this class they
   * are assigned only by initFilters.
   */
  internal val HeapPTFilter = RmlRelation4<S, C, F, C>("HeapPTFilter")
  internal val HeapPTConditionFilter = RmlRelation4<S, C, F, C>("HeapPTConditionFilter")
  private val VarOrParamValue = RmlRelation2<V, C>("VarOrParamValue")
  private val CallModifiedField = RmlRelation4<S, F, O, N>("CallModifiedField")
  /**
   * RecordHasField is internal, so closures that are given this@FieldsAnalysis can refer to it.
   */
  internal val RecordHasField = RmlRelation2<C, F>("RecordHasField")

  /**
   * temp holds the seven class members plus the file-level incomingHeapPTCumulative, but neither
   * incomingHeapPT nor outgoingHeapPT.
   */
  override val temp: List<RmlRelationDeclaration> by Declarations {
    +incomingHeapPTCumulative
    +OutgoingHeapPTCumulative
    +IncomingPTAllCumulative
    +HeapPTFilter
    +HeapPTConditionFilter
    +VarOrParamValue
    +CallModifiedField
    +RecordHasField
  }

  /**
   * loopRelations pairs the two file-level heap relations, which have identical five-column
   * signatures.
   */
  val loopRelations = listOf(incomingHeapPT, outgoingHeapPT)
  /**
   * Eleven of the fifteen unite steps target outgoingHeapPT. The rest target
   * IncomingPTAllCumulative (rule 11), outgoingPT (rules 13 and 14) and OutgoingHeapPTCumulative
   * (rule 15). Only rules 1 and 12 receive this instance.
   */
  val update: RmlStatementBlock by Program {
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x1(this@FieldsAnalysis))
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x2)
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x3)
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x4)
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x5)
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x6)
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x7)
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x8)
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x9)
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x10)
    unite(IncomingPTAllCumulative, FieldsAnalysisUpdateClosure2x11)
    unite(outgoingHeapPT, FieldsAnalysisUpdateClosure2x12(this@FieldsAnalysis))
    unite(outgoingPT, FieldsAnalysisUpdateClosure2x13)
    unite(outgoingPT, FieldsAnalysisUpdateClosure2x14)
    unite(OutgoingHeapPTCumulative, FieldsAnalysisUpdateClosure2x15)
  }

  val init: RmlStatementBlock by Program(FieldsAnalysisInitClosure2)

  /**
   * RecordHasField is assigned ahead of the two filter relations, and only the second closure
   * receives this instance.
   */
  val initFilters: RmlStatementBlock by Program {
    assign(RecordHasField, FieldsAnalysisInitFiltersClosure2x1)
    assign(HeapPTFilter, FieldsAnalysisInitFiltersClosure2x2(this@FieldsAnalysis))
    assign(HeapPTConditionFilter, FieldsAnalysisInitFiltersClosure2x3)
  }

  /**
   * outgoingHeapPT is the only relation handed to incrementalize.
   */
  val iterateHeapPTOverJumps: RmlStatementBlock by Program {
    incrementalize(arrayOf(outgoingHeapPT), FieldsAnalysisIterateHeapPTOverJumpsClosure2x1(this@FieldsAnalysis))
  }

  val finish: RmlStatementBlock by Program(FieldsAnalysisFinishClosure2)

}

val incomingHeapPT = RmlRelation5<S, K, C, F, C>(
  "IncomingHeapPT"
)
val incomingHeapPTCumulative = RmlRelation5<S, K, C, F, C>(
  "IncomingHeapPTCumulative"
)

val outgoingHeapPT =
  RmlRelation5<S, K, C, F, C>("OutgoingHeapPT")
val arrayLength =
  RmlRelation3<M, C, C>("ArrayLength")
val modifiedHeapPT =
  RmlRelation5<M, K, C, F, C>("ModifiedHeapPT")
/**
 * modifiedHeapPT and fieldValueUsage are five-column relations whose first column is M, where the
 * heap points-to relations above start with S.
 */
val fieldValueUsage =
  RmlRelation5<M, K, C, O, F>("FieldValueUsage")
val recordInstance = RmlRelation2<C, R>("RecordInstance")
val allMemoryAllocations =
  RmlRelation3<C, O, M>("AllMemoryAllocations")
/**
 * allMallocCalls is the only one-column relation in the file.
 */
val allMallocCalls = RmlRelation1<C>("AllMallocCalls")
