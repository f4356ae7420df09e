package com.intellij.rml.dfa.api.rml.analyses

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.InputRelationsExtra
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2

/**
 * The facts of a function the other analyses build on: the jumps between its statements, the statements assigning a
 * variable or evaluating a condition, and the statements where a variable gets a value the analyses do not know.
 * A language adds its own facts to these and computes [valueUsed], [varPossibleValues] and [startVarValues].
 */
open class PreludeAnalysis : DfaAnalysisSpecification() {
  override val input by Declarations {
    +nodeJump
    +contextInfo
    +InputRelations.conditionalJump
    +InputRelations.assignmentFromVar
    +InputRelations.assignmentFromConstant
    +InputRelations.assignmentFromExpression
    +InputRelationsExtra.uncontrolledVarStmt
    +InputRelationsExtra.varInvalidationStmt
  }

  override val output by Declarations {
    +jump
    +assigned
    +statementWithCondition
    +varInvalidation
    +valueUsed
    +varPossibleValues
    +startVarValues
  }

  // statements after one exposing the variable
  internal val UncontrolledVar = RmlRelation2<S, V>("UncontrolledVar")

  override val temp by Declarations {
    +UncontrolledVar
  }

  /**
   * A jump comes either from linked control-flow nodes or from a conditional jump; a conditional
   * jump counts even when only its condition leads there.
   */
  override val program by Program {
    // s1 jumps to s2: their nodes are joined in the control-flow graph, or s1 jumps to s2 on a condition
    assign(jump) { s1, s2 ->
      exist { i1: I, i2: I -> contextInfo(i1, s1) * nodeJump(i1, i2) * contextInfo(i2, s2) } +
      InputRelations.conditionalJump(s1, s2, some, some)
    }

    // All three kinds of assignment overwrite v, so values of v do not pass through s.
    assign(assigned) { s, v ->
      InputRelations.assignmentFromVar(s, v, some) +
      InputRelations.assignmentFromConstant(s, v, some) +
      InputRelations.assignmentFromExpression(s, v)
    }

    // Only statements jumping on a condition count; a condition that is only asserted is left out.
    assign(statementWithCondition) { s, o -> InputRelations.conditionalJump(s, some, o, some) }

    // Spreads forward over jumps until no pair is added, loops included. The exposing statement
    // itself is not in the relation, only every statement after it.
    incrementalize(UncontrolledVar) {
      init {
        assign(UncontrolledVar) { s, v -> exist { prev: S -> jump(prev, s) * InputRelationsExtra.uncontrolledVarStmt(prev, v) } }
      }
      loop {
        unite(UncontrolledVar) { s, v -> exist { prev: S -> jump(prev, s) * UncontrolledVar(prev, v) } }
      }
    }

    // Both kinds of unknown change count as invalidation; MayPointsToAnalysis gives v its possible
    // values there and drops the values it held before.
    assign(varInvalidation) { s, v -> InputRelationsExtra.varInvalidationStmt(s, v) + UncontrolledVar(s, v) }
  }
}

// The control-flow graph as the language front end gives it: the jumps between nodes and the statements of each node.
private val nodeJump = RmlRelation2<I, I>("NodeJump")
private val contextInfo = RmlRelation2<I, S>("ContextInfo")

/** s1 may be followed by s2. */
internal val jump = RmlRelation2<S, S>("Jump")

/** s assigns v. */
internal val assigned = RmlRelation2<S, V>("Assigned")

/** Statement s evaluates condition o. */
val statementWithCondition = RmlRelation2<S, O>("StatementWithCondition")

/** At s, v gets a value the analyses do not know: set by code they do not see, or changed through an escaped reference. */
val varInvalidation = RmlRelation2<S, V>("VarInvalidation")

/** The value v has at s is read at s or later (computed by the language's prelude). */
val valueUsed = RmlRelation2<S, V>("ValueUsed")

/** The values v may ever hold (computed by the language's prelude). */
val varPossibleValues = RmlRelation2<V, C>("VarPossibleValues")

/** The values v may hold when the function starts (computed by the language's prelude). */
val startVarValues = RmlRelation2<V, C>("StartVarValues")
