package com.intellij.rml.dfa.api.rml.analyses

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.InputRelationsExtra
import com.intellij.rml.dfa.api.rml.input.InputRelationsInitial
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.api.rml.nullPointer
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.DfaRoutineSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Any
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5

/**
 * The values each variable may hold before ([incomingPT]) and after ([outgoingPT]) each statement of a function, in each
 * context: a context fixes the values of the conditions on the function's inputs. The statements reached in a context
 * ([reached]) and the values conditions may have there ([conditionHolds]) are computed together with the values.
 *
 * The [routines] add their rules to the blocks of this analysis: a subclass calls their blocks from its overrides of
 * [initFilters], [initConditions], [updatePointsTo] and [updateConditions], and names the relations they iterate in
 * [loopRelations]; their declarations are part of this analysis's.
 */
open class MayPointsToAnalysis(private val routines: List<DfaRoutineSpecification>) : DfaAnalysisSpecification() {
  /** The constants v may get at s whatever it held before: assigned constants and values the analysis does not know. */
  val assignmentFromConstAll = RmlRelation3<S, V, C>("AssignmentFromConstAll")

  // the values v may keep at s, given the conditions jumping to s
  internal val IncomingPTFilter = RmlRelation3<S, V, C>("IncomingPTFilter")

  override val input by Declarations {
    +InputRelations.startStmt
    +InputRelations.varDereference
    +InputRelations.assignmentFromVar
    +InputRelations.assignmentFromConstant
    +InputRelations.assignmentFromExpression
    +InputRelations.comparisonWithConstCondition
    +InputRelations.comparisonWithVarCondition
    +InputRelations.conditionalJump
    +InputRelations.assert
    +InputRelationsExtra.unsafeVariable
    +InputRelationsInitial.invertedComparison
    +InputRelationsInitial.flippedComparison
    +jump
    +assigned
    +statementWithCondition
    +varInvalidation
    +varPossibleValues
    +startVarValues
    +unknownConst
    +binaryExpansion
    +comparison
    +comparisonBool
    +subsetComparison
    routines.forEach { +it.input }
  }

  override val output by Declarations {
    +reached
    +incomingPT
    +outgoingPT
    +conditionHolds
    +potentialNullDereference
    routines.forEach { +it.output }
  }

  override val summary by Declarations {
    routines.forEach { +it.summary }
  }

  override val temp by Declarations {
    +cumulativeReached
    +curContextFilter
    +conditionVar1
    +conditionVar2
    +unknownCondition
    +equalityToConstNode
    +nonEqualityToConstNode
    +IncomingPTFilter
    +outgoingPTFilter
    +outgoingMustAliased
    +assignmentFromConstAll
    routines.forEach { +it.temp }
  }

  /** The relations whose change makes the analysis loop once more. */
  open val loopRelations: List<RmlRelation> =
    listOf(reached, cumulativeReached, incomingPT, outgoingPT, conditionHolds, unknownCondition)

  /** The conditions the analysis evaluates, by the variables they compare, and those it can't evaluate. */
  open val initConditions by Program {
    assign(conditionVar1) { o, b, v, c, p -> InputRelations.comparisonWithConstCondition(o, b, v, c, p) }
    assign(conditionVar2) { o, b, v1, v2, p -> InputRelations.comparisonWithVarCondition(o, b, v1, v2, p) }
    // Reads the two relations assigned above, so it must stay after them. A condition comparing
    // nothing the analysis evaluates gets both values in conditionHolds.
    assign(unknownCondition) { o ->
      statementWithCondition(some, o) * !conditionVar1(o, some, some, some, some) * !conditionVar2(o, some, some, some, some)
    }
  }

  /** Which values pass a statement: what the conditions jumping to it and the statement itself leave of them. */
  open val initFilters by Program {
    // every jump to s is taken when v == c
    assign(equalityToConstNode) { s, v, c ->
      jump(some, s) * forAll { prev: S -> jump(prev, s) implies conditionJumpTo(prev, s, v, c, "==") }
    }
    // every jump to s is taken when v != c
    assign(nonEqualityToConstNode) { s, v, c ->
      jump(some, s) * forAll { prev: S -> jump(prev, s) implies conditionJumpTo(prev, s, v, c, "!=") }
    }
    // c passes when no `v == constant` holds at s or c is that constant, and `v != c` does not
    // hold there. If every jump to s is taken on v == 3, only 3 passes; on v != 3, everything but
    // 3 passes.
    assign(IncomingPTFilter) { s, v, c ->
      (!equalityToConstNode(s, v, some) + equalityToConstNode(s, v, c)) * !nonEqualityToConstNode(s, v, c)
    }
    // s does not overwrite v, and a pointer dereferenced at s is not null after it
    assign(outgoingPTFilter) { s, v, c ->
      !assigned(s, v) * !varInvalidation(s, v) * !(InputRelations.varDereference(s, v, some) * (c equals nullPointer))
    }
    // v1 := v2 at s (the plainest must-alias: the pair an assignment of one variable to another makes)
    assign(outgoingMustAliased) { s, v1, v2 ->
      InputRelations.assignmentFromVar(s, v1, v2) + InputRelations.assignmentFromVar(s, v2, v1)
    }
  }

  /** One step of the values along the jumps and through the statements reached so far. */
  open val updatePointsTo by Program {
    // Values flow only over jumps taken in context k, and only into statements reached in k; the
    // filter then drops those the jump conditions exclude.
    unite(incomingPT) { s, k, v, c ->
      cumulativeReached(s, k) * IncomingPTFilter(s, v, c) * exist { prev: S -> jumpTaken(prev, s, k) * outgoingPT(prev, k, v, c) }
    }
    // an unknown value compared equal to a constant is that constant
    unite(incomingPT) { s, k, v, c ->
      cumulativeReached(s, k) * equalityToConstNode(s, v, c) * exist { prev: S, c2: C ->
        jumpTaken(prev, s, k) * outgoingPT(prev, k, v, c2) * unknownConst(c2)
      }
    }
    // Not gated by cumulativeReached, because incomingPT only ever holds reached statements.
    // Values pass unless s assigns or invalidates v, and null does not survive a dereference of v.
    unite(outgoingPT) { s, k, v, c -> incomingPT(s, k, v, c) * outgoingPTFilter(s, v, c) }
    // New values made at s: constants assigned to v, v's possible values where its value is
    // unknown, and, for v := v2, the values v2 holds before s.
    unite(outgoingPT) { s, k, v, c ->
      cumulativeReached(s, k) * (
        assignmentFromConstAll(s, v, c) +
        exist { v2: V -> InputRelations.assignmentFromVar(s, v, v2) * incomingPT(s, k, v2, c) }
      )
    }
  }

  /** The values the conditions may have with the values known so far, and the statements reached with them. */
  open val updateConditions by Program {
    // A comparison of known constants gives the condition its exact value. If v holds 3 and o true
    // means `v < 5`, o may be true; with 7, o may be false. Where the sides can't be compared,
    // both values are allowed. The exception is a placeholder side: with one variable a
    // placeholder, or with two variables both placeholders, no value is given here.
    unite(conditionHolds) { s, k, o, b ->
      statementWithCondition(s, o) * cumulativeReached(s, k) * (
        unknownCondition(o) * Any(b) +
        exist { b2: B, v: V, c: C, p: P ->
          conditionVar1(o, b2, v, c, p) * exist { c2: C ->
            incomingPT(s, k, v, c2) * (conditionValue(c2, c, p, b, b2) + !comparable(c2, c, p) * !symbolic(c2) * Any(b))
          }
        } +
        exist { b2: B, v1: V, v2: V, p: P ->
          conditionVar2(o, b2, v1, v2, p) * exist { c1: C, c2: C ->
            incomingPT(s, k, v1, c1) * incomingPT(s, k, v2, c2) *
            (conditionValue(c1, c2, p, b, b2) + !comparable(c1, c2, p) * !(symbolic(c1) * symbolic(c2)) * Any(b))
          }
        }
      )
    }

    // the statements reached from the start in the contexts left, over the jumps taken
    incrementalize(reached) {
      init {
        // Restarted from the start statement every time, so a context dropped from
        // curContextFilter loses its statements in reached.
        assign(reached) { s, k -> InputRelations.startStmt(some, s) * curContextFilter(k) }
      }
      loop {
        // Grows only over jumps whose condition may take the needed value in context k.
        unite(reached) { s, k -> curContextFilter(k) * exist { prev: S -> reached(prev, k) * jumpTaken(prev, s, k) } }
      }
    }
    // cumulativeReached only grows, so a statement reached in an earlier step keeps receiving
    // values even when reached no longer holds it.
    unite(cumulativeReached) { s, k -> reached(s, k) }
  }

  override val program by Program {
    // initFilters reads conditionVar1, so the conditions have to be set up before the filters.
    call(initConditions)
    call(initFilters)

    // Where v's value is unknown, it may be any of its possible values: after an unevaluated
    // expression, at an invalidation, and at every statement (Any(s)) for an unsafe variable.
    unite(assignmentFromConstAll) { s, v, c ->
      InputRelations.assignmentFromConstant(s, v, c) +
      (InputRelations.assignmentFromExpression(s, v) + varInvalidation(s, v)) * varPossibleValues(v, c) +
      InputRelationsExtra.unsafeVariable(v) * varPossibleValues(v, c) * Any(s)
    }

    // every context, until the conditions rule some out
    assign(curContextFilter) { k -> binaryExpansion(k, some, some) }
    // Seeded before the loop: updatePointsTo reads cumulativeReached and updateConditions reads
    // incomingPT.
    assign(reached) { s, k -> InputRelations.startStmt(some, s) * curContextFilter(k) }
    assign(cumulativeReached) { s, k -> reached(s, k) }
    // Start values enter only at the start statement, in every context.
    unite(incomingPT) { s, k, v, c -> reached(s, k) * startVarValues(v, c) }

    // The loop repeats while any of loopRelations changes. A subclass whose routines update other
    // relations must add them there, or the loop may stop early.
    incrementalize(*loopRelations.toTypedArray()) {
      loop {
        // Values are updated before the conditions, which read the new incomingPT; reached then
        // grows from the new condition values.
        call(updatePointsTo)
        call(updateConditions)
      }
    }

    // v may be null where it is dereferenced
    assign(potentialNullDereference) { v, o ->
      exist { s: S, k: K ->
        InputRelations.varDereference(s, v, o) * reached(s, k) *
        incomingPT(s, k, v, nullPointer) * !incomingPT(s, k, v, const<C>(DFAConstants.unknownConst))
      }
    }
  }
}

// prev jumps to s on condition o having value b, and o compares v with c by p
private fun ExpressionBuilder.conditionJumpTo(prev: S, s: S, v: V, c: C, p: String): RmlRelationExpression =
  exist { o: O, b: B ->
    statementWithCondition(prev, o) * conditionVar1(o, b, v, c, const<P>(p)) * InputRelations.conditionalJump(prev, s, o, b)
  }

// prev jumps to s in context k: unconditionally, or on a value its condition may have there
private fun ExpressionBuilder.jumpTaken(prev: S, s: S, k: K): RmlRelationExpression =
  jump(prev, s) * (
    !InputRelations.conditionalJump(prev, s, some, some) +
    exist { o: O, b: B -> InputRelations.conditionalJump(prev, s, o, b) * conditionHolds(prev, k, o, b) }
  )

// a condition that is b2 exactly when `c1 p c2` is b
private fun ExpressionBuilder.conditionValue(c1: C, c2: C, p: P, b: B, b2: B): RmlRelationExpression =
  exist { bb: B -> comparisonBool(c1, c2, p, bb) * (constTrue(bb) * (b equals b2) + constFalse(bb) * !(b equals b2)) }

/**
 * Holds when `c1 p c2` has a value, which needs both constants known.
 */
private fun ExpressionBuilder.comparable(c1: C, c2: C, p: P): RmlRelationExpression = comparisonBool(c1, c2, p, some)

// a placeholder of an unknown input: the conditions on it are the dependent conditions the routines evaluate
private fun ExpressionBuilder.symbolic(c: C): RmlRelationExpression =
  unknownConst(c) * !(c equals const<C>(DFAConstants.unknownConst))

/** Statement s is reached in context k. */
val reached = RmlRelation2<S, K>("Reached")

/** Statement s has been reached in context k in some step of the analysis. */
val cumulativeReached = RmlRelation2<S, K>("CumulativeReached")

/** v may hold c before s in context k. */
val incomingPT = RmlRelation4<S, K, V, C>("IncomingPT")

/** v may hold c after s in context k. */
val outgoingPT = RmlRelation4<S, K, V, C>("OutgoingPT")

/** A value c of v before s is still a value of v after s. */
val outgoingPTFilter = RmlRelation3<S, V, C>("OutgoingPTFilter")

/** v1 and v2 hold the same value after s. */
val outgoingMustAliased = RmlRelation3<S, V, V>("OutgoingMustAliased")

/** Condition o evaluated at s in context k may be b. */
val conditionHolds = RmlRelation4<S, K, O, B>("ConditionHolds")

/** When condition o is b, `v p c` holds. */
val conditionVar1 = RmlRelation5<O, B, V, C, P>("ConditionVar1")

/** When condition o is b, `v1 p v2` holds. */
val conditionVar2 = RmlRelation5<O, B, V, V, P>("ConditionVar2")

/** A condition the analysis does not evaluate: it may have either value. */
val unknownCondition = RmlRelation1<O>("UnknownCondition")

/** The contexts still possible in the function. */
val curContextFilter = RmlRelation1<K>("CurContextFilter")

/** v == c at s: every jump to s is taken on that. */
val equalityToConstNode = RmlRelation3<S, V, C>("EqualityToConstNode")

/** v != c at s: every jump to s is taken on that. */
val nonEqualityToConstNode = RmlRelation3<S, V, C>("NonEqualityToConstNode")

/** v, which may be null there, is dereferenced at o. */
val potentialNullDereference = RmlRelation2<V, O>("PotentialNullDereference")
