/*
 * Extends the base may-points-to analysis with sub-analyses for fields, conditions and calls,
 * whose init, update and finish steps are spliced around the base programs in a fixed order. It
 * adds switch-condition and reference-boxing input and a JumpsCnt summary relation. Loop relations
 * are the base list followed by those of conditions, calls and fields.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.MayPointsToAnalysis
import com.intellij.rml.dfa.api.rml.analyses.conditionVar1
import com.intellij.rml.dfa.api.rml.analyses.outgoingPTFilter
import com.intellij.rml.dfa.api.rml.analyses.unknownCondition
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.L
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import kotlin.reflect.full.createInstance

/**
 * Relation named JumpsCnt over domains M and L, whose names come from creating each domain type by
 * reflection, so both need a no-argument constructor.
 */
val jumpsCnt: RmlRelation2<M, L> = RmlRelation2(
  "JumpsCnt",
  listOf<RmlDomainType>(M::class.createInstance(), L::class.createInstance()).map { it.domainTypeName },
)

class CppMayPointsToAnalysis(
  private val fields: FieldsAnalysis = FieldsAnalysis(),
  private val conditions: ConditionsAnalysis = ConditionsAnalysis(),
  private val calls: CallsAnalysis = CallsAnalysis(),
) : MayPointsToAnalysis(listOf(fields, conditions, calls)) {

  override val input by Declarations {
    +super.input
    +GlobalInput.switchCondition
    +GlobalInput.referenceBoxing
  }

  override val summary by Declarations {
    +super.summary
    +jumpsCnt
  }

  override val loopRelations: List<RmlRelation> = super.loopRelations +
                                                  conditions.loopRelations +
                                                  calls.loopRelations +
                                                  fields.loopRelations

  override val program by Program {
    assign(jumpsCnt, CppMayPointsToAnalysisProgramClosure2x1)

    // The sub-analysis inits run after JumpsCnt is filled and before the base program; finishing
    // afterwards goes conditions, calls, fields.
    call(conditions.init)
    call(fields.init)
    call(calls.init)
    unite(assignmentFromConstAll, CppMayPointsToAnalysisProgramClosure2x2)

    call(super.program)

    call(conditions.finish)
    call(calls.finish)
    call(fields.finish)
  }

  override val initFilters by Program {
    call(super.initFilters)
    call(fields.initFilters)

    assign(outgoingPTFilter, CppMayPointsToAnalysisInitFiltersClosure2x1)
  }

  override val initConditions by Program {
    call(super.initConditions)

    // For a switch condition, a constant comparison stored with operator "!=" is added as a
    // condition variable with operator "==" and the b column set to false.
    unite(conditionVar1) { o, b, v, c, p ->
      GlobalInput.switchCondition(o) *
      InputRelations.comparisonWithConstCondition(o, const(true), v, c, const<P>("!=")) *
      (p equals const<P>("==")) *
      constFalse(b)
    }

    assign(conditionVar1, CppMayPointsToAnalysisInitConditionsClosure2x2)

    unite(unknownCondition, CppMayPointsToAnalysisInitConditionsClosure2x3)
  }

  override val updatePointsTo by Program {
    call(super.updatePointsTo)

    // Heap points-to is carried over jumps before the field and call updates.
    call(fields.iterateHeapPTOverJumps)
    call(fields.update)
    call(calls.update)
  }

  override val updateConditions by Program {
    // Unknown conditions grow before the base condition update, and the dependent, subset and
    // holds evaluations follow it.
    unite(unknownCondition, CppMayPointsToAnalysisUpdateConditionsClosure2x1)

    call(super.updateConditions)

    call(conditions.evaluateDependentConditions)
    call(conditions.evaluateSubsetConditions)
    call(conditions.evaluateConditionHolds)
  }
}
