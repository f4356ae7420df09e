/*
 * Declares a dataflow routine specification as relations over single-letter domain types, plus
 * five programs: init, evaluateDependentConditions, evaluateConditionHolds,
 * evaluateSubsetConditions and finish. Each program is an ordered list of assign, unite or
 * incrementalize steps, and each step pairs a target relation with a closure object. Most
 * intermediate relations come in two parallel families, suffixed 1 and 2, whose shapes differ only
 * in one column (C versus N). Both families feed the shared CurDependentCondition,
 * OverflownDependentConditions and dependentCondition relations. Relations declared at file level
 * are reachable without an instance.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.conditionHolds
import com.intellij.rml.dfa.api.rml.analyses.curContextFilter
import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.outgoingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaRoutineSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5

class ConditionsAnalysis : DfaRoutineSpecification() {
  /**
   * The input, output and summary lists are built lazily by the Declarations delegate from the
   * named closure objects, so their contents are defined there rather than here.
   */
  override val input: List<RmlRelationDeclaration> by Declarations(ConditionsAnalysisInputClosure2)

  override val output: List<RmlRelationDeclaration> by Declarations(ConditionsAnalysisOutputClosure2)

  override val summary: List<RmlRelationDeclaration> by Declarations(ConditionsAnalysisSummaryClosure2)

  /**
   * Internal relations belong to one instance; closures that reach them are constructed with
   * this@ConditionsAnalysis rather than used as plain objects.
   */
  internal val MutatedDependentVarCond: RmlRelation2<O, N> = RmlRelation2("MutatedDependentVarCond")
  internal val UnknownConditionNum: RmlRelation1<N> = RmlRelation1("UnknownConditionNum")
  /**
   * Family 1 has a C column in fourth position, and ConditionsWithPlaceholders2 below is identical
   * except that this column is N.
   */
  internal val ConditionsWithPlaceholders1
    : RmlRelation5<O, B, N, C, P> = RmlRelation5("ConditionsWithPlaceholders1")
  internal val ConditionsWithPlaceholders2
    : RmlRelation5<O, B, N, N, P> = RmlRelation5("ConditionsWithPlaceholders2")
  /**
   * The plain, Cumulative and ordered variants of each family share their first three columns; the
   * ordered ones add a trailing N column.
   */
  internal val NonOrderedDependentConditions1
    : RmlRelation3<N, C, P> = RmlRelation3("NonOrderedDependentConditions1")
  internal val NonOrderedDependentConditions2
    : RmlRelation3<N, N, P> = RmlRelation3("NonOrderedDependentConditions2")
  internal val NonOrderedDependentConditionsCumulative1
    : RmlRelation3<N, C, P> = RmlRelation3("NonOrderedDependentConditionsCumulative1")
  internal val NonOrderedDependentConditionsCumulative2
    : RmlRelation3<N, N, P> = RmlRelation3("NonOrderedDependentConditionsCumulative2")
  internal val OrderedDependentConditionsCumulative1
    : RmlRelation4<N, C, P, N> = RmlRelation4("OrderedDependentConditionsCumulative1")
  internal val OrderedDependentConditionsCumulative2
    : RmlRelation4<N, N, P, N> = RmlRelation4("OrderedDependentConditionsCumulative2")
  internal val CurDependentCondition
    : RmlRelation3<O, B, N> = RmlRelation3("CurDependentCondition")
  /**
   * Has one column only and is united from both families' steps, so it collects entries from
   * either suffix.
   */
  internal val OverflownDependentConditions: RmlRelation1<O> = RmlRelation1("OverflownDependentConditions")
  /**
   * Same column shape as DependentConditionHolds, which evaluateConditionHolds fills right after
   * assigning this relation.
   */
  internal val ComparisonWithStrings
    : RmlRelation4<S, K, O, B> = RmlRelation4("ComparisonWithStrings")
  internal val AllowedStmtContexts: RmlRelation2<S, K> = RmlRelation2("AllowedStmtContexts")
  internal val UnsignedIntFilter: RmlRelation1<K> = RmlRelation1("UnsignedIntFilter")
  internal val DependentConditionHolds
    : RmlRelation4<S, K, O, B> = RmlRelation4("DependentConditionHolds")

  /**
   * All sixteen internal relations above are listed here together with six file-level ones,
   * twenty-two entries in all; a new internal relation needs an entry here too.
   */
  override val temp: List<RmlRelationDeclaration> by Declarations {
    +UnknownConditionNum
    +subsetCondition
    +MutatedDependentVarCond
    +notNullCheckCondition
    +ComparisonWithStrings
    +AllowedStmtContexts
    +UnsignedIntFilter
    +DependentConditionHolds
    +orderedDependentConditions1
    +NonOrderedDependentConditionsCumulative1
    +OrderedDependentConditionsCumulative1
    +ConditionsWithPlaceholders1
    +NonOrderedDependentConditions1
    +orderedDependentConditions2
    +NonOrderedDependentConditionsCumulative2
    +OrderedDependentConditionsCumulative2
    +ConditionsWithPlaceholders2
    +NonOrderedDependentConditions2
    +OverflownDependentConditions
    +overflownDependentConditions1
    +overflownDependentConditions2
    +CurDependentCondition
  }

  /**
   * Steps run in the order written, so a step whose closure reads a relation must come after the
   * step that writes it.
   */
  val init by Program {
    // The lambda's receiver is passed straight to the closure, unlike finish, where a closure is
    // first built from the instance and then applied to the receiver.
    incrementalize(nullablePointer) {
      ConditionsAnalysisInitClosure2x1(this)
    }
    assign(notNullCheckCondition, ConditionsAnalysisInitClosure2x2)
    // conditionHolds is imported from the analyses package; it is united here and again at the end
    // of evaluateConditionHolds.
    unite(conditionHolds, ConditionsAnalysisInitClosure2x3)
    assign(MutatedDependentVarCond, ConditionsAnalysisInitClosure2x4)
  }

  /**
   * The element type fixes only the first column as N, which lets the 4-column relations
   * orderedDependentConditions1/2 (N,C,P,N and N,N,P,N) sit beside subsetCondition (N,B,N,B).
   */
  val loopRelations: List<RmlRelation4<N, out RmlDomainType, out RmlDomainType, out RmlDomainType>> =
    listOf(orderedDependentConditions1,
           orderedDependentConditions2,
           subsetCondition)

  /**
   * Runs the family 1 chain, then the same chain for family 2: placeholders, non-ordered, ordered,
   * overflown, shared overflown, both cumulatives, dependentCondition1/2, CurDependentCondition,
   * then dependentCondition.
   */
  val evaluateDependentConditions by Program {
    assign(ConditionsWithPlaceholders1, ConditionsAnalysisEvaluateDependentConditionsClosure2x1)
    assign(NonOrderedDependentConditions1,
           ConditionsAnalysisEvaluateDependentConditionsClosure2x2(this@ConditionsAnalysis))
    assign(orderedDependentConditions1,
           ConditionsAnalysisEvaluateDependentConditionsClosure2x3(this@ConditionsAnalysis))
    // The suffixed overflown relation is filled before the shared OverflownDependentConditions
    // step that follows it.
    unite(overflownDependentConditions1,
          ConditionsAnalysisEvaluateDependentConditionsClosure2x4(this@ConditionsAnalysis))
    unite(OverflownDependentConditions,
          ConditionsAnalysisEvaluateDependentConditionsClosure2x5(this@ConditionsAnalysis))
    unite(NonOrderedDependentConditionsCumulative1,
          ConditionsAnalysisEvaluateDependentConditionsClosure2x6(this@ConditionsAnalysis))
    unite(OrderedDependentConditionsCumulative1, ConditionsAnalysisEvaluateDependentConditionsClosure2x7)
    // dependentCondition1 is assigned in finish but only united here.
    unite(dependentCondition1, ConditionsAnalysisEvaluateDependentConditionsClosure2x8)
    // CurDependentCondition and dependentCondition are united once per family, so entries from
    // family 1 stay when family 2 adds its own.
    unite(CurDependentCondition,
          ConditionsAnalysisEvaluateDependentConditionsClosure2x9(this@ConditionsAnalysis))
    unite(dependentCondition,
          ConditionsAnalysisEvaluateDependentConditionsClosure2x10(this@ConditionsAnalysis))
    // Family 2 starts by assigning its placeholder relation, mirroring the family 1 step at the
    // top of this program.
    assign(ConditionsWithPlaceholders2, ConditionsAnalysisEvaluateDependentConditionsClosure2x11)
    assign(NonOrderedDependentConditions2,
           ConditionsAnalysisEvaluateDependentConditionsClosure2x12(this@ConditionsAnalysis))
    assign(orderedDependentConditions2,
           ConditionsAnalysisEvaluateDependentConditionsClosure2x13(this@ConditionsAnalysis))
    unite(overflownDependentConditions2,
          ConditionsAnalysisEvaluateDependentConditionsClosure2x14(this@ConditionsAnalysis))
    unite(OverflownDependentConditions,
          ConditionsAnalysisEvaluateDependentConditionsClosure2x15(this@ConditionsAnalysis))
    unite(NonOrderedDependentConditionsCumulative2,
          ConditionsAnalysisEvaluateDependentConditionsClosure2x16(this@ConditionsAnalysis))
    unite(OrderedDependentConditionsCumulative2, ConditionsAnalysisEvaluateDependentConditionsClosure2x17)
    unite(dependentCondition2, ConditionsAnalysisEvaluateDependentConditionsClosure2x18)
    unite(CurDependentCondition,
          ConditionsAnalysisEvaluateDependentConditionsClosure2x19(this@ConditionsAnalysis))
    unite(dependentCondition,
          ConditionsAnalysisEvaluateDependentConditionsClosure2x20(this@ConditionsAnalysis))
    // outgoingPT is united here after both families are done; finish later assigns it from another
    // closure.
    unite(outgoingPT, ConditionsAnalysisEvaluateDependentConditionsClosure2x21)
  }

  /**
   * ComparisonWithStrings is assigned first, DependentConditionHolds then receives two separate
   * unites, and conditionHolds is extended last.
   */
  val evaluateConditionHolds by Program {
    assign(ComparisonWithStrings, ConditionsAnalysisEvaluateConditionHoldsClosure2x1)
    unite(DependentConditionHolds, ConditionsAnalysisEvaluateConditionHoldsClosure2x2)
    unite(DependentConditionHolds, ConditionsAnalysisEvaluateConditionHoldsClosure2x3)
    unite(conditionHolds, ConditionsAnalysisEvaluateConditionHoldsClosure2x4(this@ConditionsAnalysis))
  }

  /**
   * subsetCondition is assigned first and then united with a second closure's result; keep that
   * order so the unite adds to the fresh value.
   */
  val evaluateSubsetConditions by Program {
    assign(subsetCondition, ConditionsAnalysisEvaluateSubsetConditionsClosure2x1(this@ConditionsAnalysis))
    unite(subsetCondition, ConditionsAnalysisEvaluateSubsetConditionsClosure2x2(this@ConditionsAnalysis))
    assign(UnsignedIntFilter, ConditionsAnalysisEvaluateSubsetConditionsClosure2x3)
    // curContextFilter comes from the imported analyses package; the closure receives the
    // instance.
    assign(curContextFilter, ConditionsAnalysisEvaluateSubsetConditionsClosure2x4(this@ConditionsAnalysis))
  }

  /**
   * Extends contextFilter, maintains AllowedStmtContexts incrementally, then assigns the
   * reachability, points-to and dependent-condition relations before two final unites.
   */
  val finish by Program {
    unite(contextFilter, ConditionsAnalysisFinishClosure2x1)
    // The closure is curried: it is built from the instance, and the result is then applied to the
    // incrementalize receiver.
    incrementalize(AllowedStmtContexts) {
      ConditionsAnalysisFinishClosure2x2(this@ConditionsAnalysis)(this)
    }
    assign(reached, ConditionsAnalysisFinishClosure2x3(this@ConditionsAnalysis))
    assign(incomingPT, ConditionsAnalysisFinishClosure2x4)
    assign(outgoingPT, ConditionsAnalysisFinishClosure2x5)
    assign(incomingHeapPT, ConditionsAnalysisFinishClosure2x6)
    assign(outgoingHeapPT, ConditionsAnalysisFinishClosure2x7)
    assign(UnknownConditionNum, ConditionsAnalysisFinishClosure2x8)
    // dependentCondition and its two suffixed forms are assigned here even though
    // evaluateDependentConditions unites into them.
    assign(dependentCondition, ConditionsAnalysisFinishClosure2x9(this@ConditionsAnalysis))
    assign(dependentCondition1, ConditionsAnalysisFinishClosure2x10(this@ConditionsAnalysis))
    assign(dependentCondition2, ConditionsAnalysisFinishClosure2x11(this@ConditionsAnalysis))
    unite(conditionReachedInContext, ConditionsAnalysisFinishClosure2x12)
    unite(conditionHoldsAny, ConditionsAnalysisFinishClosure2x13)
  }
}

/**
 * File-level relations like this one are named directly by the programs above and are public to
 * other code.
 */
val conditionHoldsAny = RmlRelation3<M, O, B>("ConditionHoldsAny")

/**
 * The four columns M, O, B, N extend CurDependentCondition's O, B, N with a leading M column.
 */
val dependentCondition = RmlRelation4<M, O, B, N>("DependentCondition")

/**
 * Matches OrderedDependentConditionsCumulative1 (N,C,P,N) with a leading M column;
 * dependentCondition2 does the same for family 2.
 */
val dependentCondition1 =
  RmlRelation5<M, N, C, P, N>("DependentCondition1")

val dependentCondition2 =
  RmlRelation5<M, N, N, P, N>("DependentCondition2")

/**
 * Listed in loopRelations and temp, and assigned in evaluateDependentConditions.
 */
val orderedDependentConditions1 =
  RmlRelation4<N, C, P, N>("OrderedDependentConditions1")

val orderedDependentConditions2 =
  RmlRelation4<N, N, P, N>("OrderedDependentConditions2")

/**
 * Drops the trailing N column of the ordered relation, keeping the N,C,P shape of the non-ordered
 * ones.
 */
val overflownDependentConditions1 =
  RmlRelation3<N, C, P>("OverflownDependentConditions1")

val overflownDependentConditions2 =
  RmlRelation3<N, N, P>("OverflownDependentConditions2")

/**
 * United at the end of finish.
 */
val conditionReachedInContext =
  RmlRelation3<M, O, K>("ConditionReachedInContext")

/**
 * Written only in evaluateSubsetConditions and listed in loopRelations.
 */
val subsetCondition =
  RmlRelation4<N, B, N, B>("SubsetCondition")

/**
 * Maintained incrementally in init rather than assigned.
 */
val nullablePointer =
  RmlRelation2<S, V>("NullablePointer")

/**
 * United at the start of finish.
 */
val contextFilter =
  RmlRelation2<M, K>("ContextFilter")

/**
 * Assigned in init right after nullablePointer is updated.
 */
val notNullCheckCondition =
  RmlRelation2<O, B>("NotNullCheckCondition")
