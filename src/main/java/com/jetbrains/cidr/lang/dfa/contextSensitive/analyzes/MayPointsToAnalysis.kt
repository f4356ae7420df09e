/*
 * Declares an analysis specification on top of DfaAnalysisSpecification. It has one boolean
 * option, input and output declaration sets taken from separate closure objects, and a fixed set
 * of named relations with one to four typed columns. Those relations are registered as temp
 * declarations. The program is built from a closure that receives this specification object. Each
 * relation is constructed with a string name identical to its property name.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.analyzes

import com.jetbrains.cidr.lang.dfa.contextSensitive.Declarations
import com.jetbrains.cidr.lang.dfa.contextSensitive.DfaAnalysisSpecification
import com.jetbrains.cidr.lang.dfa.contextSensitive.Program
import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4

class MayPointsToAnalysis : DfaAnalysisSpecification() {
  /**
   * A named option whose default is false. Being internal, it is visible across the module but not
   * outside it.
   */
  internal val GlobalMode = option("GlobalMode", false)

  /**
   * Input and output are property delegates, so their contents come entirely from the two closure
   * objects rather than from relations declared in this class.
   */
  override val input by Declarations(MayPointsToAnalysisInputClosure2)
  override val output by Declarations(MayPointsToAnalysisOutputClosure2)
  /**
   * Each RmlRelationN takes N type parameters, one per column. For example, this relation has
   * three columns typed S, S and K, while the RmlRelation1 declarations below have one.
   */
  internal val ReachedPrev = RmlRelation3<S, S, K>("ReachedPrev")
  internal val CumulativeReached = RmlRelation2<S, K>("CumulativeReached")
  internal val ReachedUnconditionally = RmlRelation2<S, K>("ReachedUnconditionally")
  internal val ConditionHoldsCumulative = RmlRelation4<S, K, O, B>("ConditionHoldsCumulative")
  internal val OutgoingPTAll = RmlRelation4<S, K, V, C>("OutgoingPTAll")
  internal val PTFilter = RmlRelation3<S, V, C>("PTFilter")
  internal val CumulativePT = RmlRelation4<S, K, V, C>("CumulativePT")
  internal val FieldsPT = RmlRelation2<V, C>("FieldsPT")
  internal val CallPT = RmlRelation2<O, C>("CallPT")
  internal val CumulativeCallPT = RmlRelation2<O, C>("CumulativeCallPT")
  internal val UncontrolledFields = RmlRelation2<O, V>("UncontrolledFields")
  internal val FunctionWithMissingReturn = RmlRelation1<M>("FunctionWithMissingReturn")
  internal val AssignmentFromConstAll = RmlRelation4<S, K, V, C>("AssignmentFromConstAll")
  internal val Aliased = RmlRelation4<S, K, V, V>("Aliased")
  /**
   * Unlike the internal relations around it, this one and the other private relations can be
   * referenced by name only inside this class. They still appear in the temp block.
   */
  private val LoopConditionUpdated = RmlRelation1<O>("LoopConditionUpdated")
  private val LoopExit = RmlRelation2<I, I>("LoopExit")
  private val LoopWithExtraExit = RmlRelation1<I>("LoopWithExtraExit")
  private val EndlessLoopEntry = RmlRelation1<I>("EndlessLoopEntry")
  internal val FunctionWithContexts = RmlRelation1<M>("FunctionWithContexts")
  internal val FunctionStatementWithContext = RmlRelation4<M, O, S, K>("FunctionStatementWithContext")
  internal val ValueUsed = RmlRelation2<S, V>("ValueUsed")
  internal val ValueUsed2 = RmlRelation3<S, S, V>("ValueUsed2")
  private val DeletedMemory = RmlRelation3<S, K, C>("DeletedMemory")
  private val DeletedPointer = RmlRelation3<S, K, V>("DeletedPointer")
  internal val EqualityToConstNode = RmlRelation3<S, V, C>("EqualityToConstNode")
  internal val NonEqualityToConstNode = RmlRelation3<S, V, C>("NonEqualityToConstNode")
  internal val EqualityToConstNodeFilter = RmlRelation3<S, V, C>("EqualityToConstNodeFilter")
  internal val NonEqualityToConstNodeFilter = RmlRelation3<S, V, C>("NonEqualityToConstNodeFilter")
  private val WriteReachable = RmlRelation3<S, V, O>("WriteReachable")
  private val SuppressConstantConds = RmlRelation1<O>("SuppressConstantConds")
  private val UnusedBinding = RmlRelation1<O>("UnusedBinding")

  /**
   * Lists all 31 relation properties declared above, in declaration order. A relation added as a
   * new property also needs its own + line here to be part of temp.
   */
  override val temp by Declarations {
    +ReachedPrev
    +CumulativeReached
    +ReachedUnconditionally
    +ConditionHoldsCumulative
    +OutgoingPTAll
    +PTFilter
    +CumulativePT
    +FieldsPT
    +CallPT
    +CumulativeCallPT
    +UncontrolledFields
    +FunctionWithMissingReturn
    +AssignmentFromConstAll
    +Aliased
    +LoopConditionUpdated
    +LoopExit
    +LoopWithExtraExit
    +EndlessLoopEntry
    +FunctionWithContexts
    +FunctionStatementWithContext
    +ValueUsed
    +ValueUsed2
    +DeletedMemory
    +DeletedPointer
    +EqualityToConstNode
    +NonEqualityToConstNode
    +EqualityToConstNodeFilter
    +NonEqualityToConstNodeFilter
    +WriteReachable
    +SuppressConstantConds
    +UnusedBinding
  }

  /**
   * Kotlin runs property initializers in declaration order. So every relation above and the temp
   * block already exist when this closure is constructed with this.
   */
  override val program by Program(
      MayPointsToAnalysisProgramClosure2(this)
  )

}
