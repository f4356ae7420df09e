/*
 * Declares a dataflow analysis in the RML DSL that marks conditions as always true or always
 * false, either outright or whenever they are reached, and records a boolean state for each
 * condition. The input block names the relations it reads, output the ones it produces, and temp
 * one intermediate relation. The program fills that intermediate set first, then derives the
 * result relations through closure objects in a fixed order.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import kotlin.reflect.full.createInstance

class AlwaysTrueStatementAnalysis : DfaAnalysisSpecification() {
  override val input by Declarations {
    +InputRelations.comparisonWithVarCondition
    +GlobalInput.shortCuttedBranch
    +GlobalInput.switchCondition
    +GlobalInput.compileConstCondition
    +GlobalInput.curFunction
    +conditionHoldsAny
    +dependentCondition
    +conditionReachedInContext
    +binaryExpansion
    +applicableContext
    +GlobalInput.assertCondition
  }
  /**
   * conditionState pairs a condition (O) with a boolean (B); the other four outputs are
   * single-column sets of conditions.
   */
  override val output by Declarations {
    +alwaysTrueStatement
    +alwaysFalseStatement
    +alwaysTrueWhenReachedStatement
    +alwaysFalseWhenReachedStatement
    +conditionState
  }

  // Conditions whose constant value must not be reported
  internal val SuppressConstantConds: RmlRelation1<O> = RmlRelation1.invoke<O>("SuppressConstantConds")
  /**
   * Listed under temp, so it exists only as an intermediate inside this program and is not an
   * output.
   */
  override val temp by Declarations { +SuppressConstantConds }

  override val program by Program {
    // A condition is suppressed when it is a switch condition, an assert condition, a compile-time
    // constant condition, or a comparison whose two operands are the same variable, since the EQ
    // check forces v1 and v2 to be equal.
    assign(SuppressConstantConds) { o ->
      GlobalInput.switchCondition(o) + GlobalInput.assertCondition(o) + exist { v1: V, v2: V ->
        InputRelations.comparisonWithVarCondition(o, some, v1, v2, some) *
          RmlVariableComparisonExpr(v1.argument, v2.argument, AttributeBinOp.EQ)
      } + GlobalInput.compileConstCondition(o)
    }

    assign(conditionState, AlwaysTrueStatementAnalysisProgramClosure2x2)
    // Only 2x3 and 2x4 receive this analysis instance, which gives them access to its members such
    // as SuppressConstantConds, assigned above.
    assign(alwaysTrueStatement, AlwaysTrueStatementAnalysisProgramClosure2x3(this@AlwaysTrueStatementAnalysis))
    assign(alwaysFalseStatement, AlwaysTrueStatementAnalysisProgramClosure2x4(this@AlwaysTrueStatementAnalysis))
    assign(alwaysTrueWhenReachedStatement, AlwaysTrueStatementAnalysisProgramClosure2x5)
    assign(alwaysFalseWhenReachedStatement, AlwaysTrueStatementAnalysisProgramClosure2x6)
    // alwaysTrueStatement and alwaysFalseStatement are assigned a second time here, after the
    // when-reached relations.
    assign(alwaysTrueStatement, AlwaysTrueStatementAnalysisProgramClosure2x7)
    assign(alwaysFalseStatement, AlwaysTrueStatementAnalysisProgramClosure2x8)
  }
}

/**
 * Column lists come from creating each domain class by reflection and taking its domainTypeName;
 * createInstance throws if the class has no constructor callable without arguments.
 */
val alwaysTrueStatement: RmlRelation1<O> =
  RmlRelation1("AlwaysTrueStatement", listOf<RmlDomainType>(O::class.createInstance()).map { it.domainTypeName })

val alwaysFalseStatement: RmlRelation1<O> =
  RmlRelation1("AlwaysFalseStatement", listOf<RmlDomainType>(O::class.createInstance()).map { it.domainTypeName })

val alwaysTrueWhenReachedStatement: RmlRelation1<O> =
  RmlRelation1("AlwaysTrueWhenReachedStatement", listOf<RmlDomainType>(O::class.createInstance()).map { it.domainTypeName })

val alwaysFalseWhenReachedStatement: RmlRelation1<O> =
  RmlRelation1("AlwaysFalseWhenReachedStatement", listOf<RmlDomainType>(O::class.createInstance()).map { it.domainTypeName })

val conditionState: RmlRelation2<O, B> =
  RmlRelation2("ConditionState", listOf<RmlDomainType>(O::class.createInstance(), B::class.createInstance()).map { it.domainTypeName })
