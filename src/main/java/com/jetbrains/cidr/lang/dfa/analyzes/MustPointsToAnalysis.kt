/*
 * Defines a staged relational data-flow specification whose program fills named relations in a
 * fixed order. Seed relations are assigned first, the shared iterate block runs, two leak
 * relations are computed, then an incrementalized block over invalidatedRecords runs before
 * iterate is called again. Only after that second pass are the must and unknown relations written.
 * The summary and temp lists split the class's relations by whether they stay in the summary.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatementBlock
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4

class MustPointsToAnalysis : DfaAnalysisSpecification() {
  /**
   * Input and output declarations come from separate closure objects rather than inline blocks
   * like summary and temp.
   */
  override val input: List<RmlRelationDeclaration> by Declarations(MustPointsToAnalysisInputClosure2)
  override val output: List<RmlRelationDeclaration> by Declarations(MustPointsToAnalysisOutputClosure2)
  internal val NewInputHeapAccess = RmlRelation3<S, C, F>("NewInputHeapAccess")
  internal val InputHeapAccess = RmlRelation3<S, C, F>("InputHeapAccess")
  internal val RecursivePlaceholders = RmlRelation2<C, F>("RecursivePlaceholders")
  internal val SubstitutePlaceholdersInsensitive = RmlRelation4<M, O, C, C>("SubstitutePlaceholdersInsensitive")
  internal val ValueUsedNext = RmlRelation2<S, V>("ValueUsedNext")
  internal val NewInputHeap = RmlRelation3<C, F, C>("NewInputHeap")
  internal val CurPlaceholders = RmlRelation1<C>("CurPlaceholders")
  internal val OverflownHeapPT = RmlRelation2<C, F>("OverflownHeapPT")
  internal val LeakedInputVar = RmlRelation2<M, C>("LeakedInputVar")
  internal val LeakedConstSubstituted = RmlRelation1<C>("LeakedConstSubstituted")

  /**
   * Only inputHeapPT and LeakedInputVar go into the summary, so they are the only relations this
   * class writes that are not listed as temp.
   */
  override val summary: List<RmlRelationDeclaration> by Declarations {
    +inputHeapPT
    +LeakedInputVar
  }

  /**
   * Lists nine of the ten internal relations; LeakedInputVar is the one left out because it
   * belongs to summary.
   */
  override val temp: List<RmlRelationDeclaration> by Declarations {
    +SubstitutePlaceholdersInsensitive
    +NewInputHeapAccess
    +InputHeapAccess
    +RecursivePlaceholders
    +NewInputHeap
    +CurPlaceholders
    +OverflownHeapPT
    +ValueUsedNext
    +LeakedConstSubstituted
  }

  /**
   * Shared by both call(iterate) steps; its closure runs inside incrementalize over the three may
   * relations and SubstitutePlaceholdersInsensitive.
   */
  private val iterate: RmlStatementBlock by Program {
    incrementalize(varMayPointsTo, fieldMayPointsTo, inputMayPointsTo, SubstitutePlaceholdersInsensitive) {
      MustPointsToAnalysisIterateClosure2x1(this@MustPointsToAnalysis).invoke(this)
    }
  }

  override val program: RmlStatementBlock by Program {
    // These four assignments run before the first iterate call, so the relations they write are
    // already set when that pass starts.
    assign(ValueUsedNext, MustPointsToAnalysisProgramClosure2x1)
    assign(varMayPointsTo, MustPointsToAnalysisProgramClosure2x2(this@MustPointsToAnalysis))
    assign(fieldMayPointsTo, MustPointsToAnalysisProgramClosure2x3)
    assign(CurPlaceholders, MustPointsToAnalysisProgramClosure2x4)
    call(iterate)
    assign(LeakedConstSubstituted, MustPointsToAnalysisProgramClosure2x5)
    assign(LeakedInputVar, MustPointsToAnalysisProgramClosure2x6(this@MustPointsToAnalysis))
    // Its closure receives this analysis and runs incrementalized over invalidatedRecords between
    // the two iterate passes.
    incrementalize(invalidatedRecords) {
      MustPointsToAnalysisProgramClosure2x7(this@MustPointsToAnalysis).invoke(this)
    }
    // Second pass of the same block, run after the invalidatedRecords step has finished.
    call(iterate)
    // The must, OrNull and unknown relations are assigned only after both iterate passes are
    // complete.
    assign(varMustPointsTo, MustPointsToAnalysisProgramClosure2x8)
    assign(varMustPointsToOrNull, MustPointsToAnalysisProgramClosure2x9)
    assign(fieldMustPointsTo, MustPointsToAnalysisProgramClosure2x10)
    assign(inputMustPointsTo, MustPointsToAnalysisProgramClosure2x11)
    assign(varValueUnknown, MustPointsToAnalysisProgramClosure2x12)
    assign(inputValueUnknown, MustPointsToAnalysisProgramClosure2x13)
    // inputHeapPT is the only relation here written with unite instead of assign.
    unite(inputHeapPT, MustPointsToAnalysisProgramClosure2x14)
    // heapPTStart is written last, after the inputHeapPT step, and its closure receives this
    // analysis.
    assign(heapPTStart, MustPointsToAnalysisProgramClosure2x15(this@MustPointsToAnalysis))
  }
}

/**
 * Top-level relations are shared by name, so the program can reference them without qualification.
 */
val varMustPointsTo = RmlRelation2<V, C>("VarMustPointsTo")

val varMustPointsToOrNull = RmlRelation2<V, C>("VarMustPointsToOrNull")

val fieldMustPointsTo = RmlRelation3<C, F, C>("FieldMustPointsTo")

val inputMustPointsTo = RmlRelation4<M, O, C, C>("InputMustPointsTo")

val varMayPointsTo = RmlRelation2<V, C>("VarMayPointsTo")

val fieldMayPointsTo = RmlRelation3<C, F, C>("FieldMayPointsTo")

val inputMayPointsTo = RmlRelation4<M, O, C, C>("InputMayPointsTo")

val inputHeapPT = RmlRelation4<M, C, F, C>("InputHeapPT")

val varValueUnknown = RmlRelation1<V>("VarValueUnknown")

val inputValueUnknown = RmlRelation3<M, O, C>("InputValueUnknown")

val invalidatedRecords = RmlRelation1<C>("InvalidatedRecords")

val heapPTStart = RmlRelation3<C, F, C>("HeapPTStart")

val currentInputHeapPT = RmlRelation3<C, F, C>("CurrentInputHeapPT")
