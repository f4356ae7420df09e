/*
 * Collects the findings of a data-flow analysis as lists of tuples, one list per kind of finding,
 * read from an RML instances provider by relation name. The provider constructor fills each list
 * from the matching analysis relation. The no-argument constructor gives an instance with every
 * list empty, and add merges two instances list by list into a new one. getConditions joins the
 * four condition-outcome lists, and the companion's outputRelations names the relations that feed
 * these lists, in the order the provider constructor reads them.
 */
package com.jetbrains.cidr.lang.dfa.attributes

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation
import com.jetbrains.cidr.lang.dfa.analyzes.alwaysFalseStatement
import com.jetbrains.cidr.lang.dfa.analyzes.alwaysFalseWhenReachedStatement
import com.jetbrains.cidr.lang.dfa.analyzes.alwaysTrueStatement
import com.jetbrains.cidr.lang.dfa.analyzes.alwaysTrueWhenReachedStatement
import com.jetbrains.cidr.lang.dfa.analyzes.arrayIndexOutOfBounds
import com.jetbrains.cidr.lang.dfa.analyzes.arraySomeIndexOutOfBounds
import com.jetbrains.cidr.lang.dfa.analyzes.constantFunctionResult
import com.jetbrains.cidr.lang.dfa.analyzes.constantParameter
import com.jetbrains.cidr.lang.dfa.analyzes.deletedFieldUsage
import com.jetbrains.cidr.lang.dfa.analyzes.deletedPointerUsage
import com.jetbrains.cidr.lang.dfa.analyzes.endlessLoop
import com.jetbrains.cidr.lang.dfa.analyzes.escapedObjectLocalReference
import com.jetbrains.cidr.lang.dfa.analyzes.escapedVarLocalReference
import com.jetbrains.cidr.lang.dfa.analyzes.functionCallsUnreachable
import com.jetbrains.cidr.lang.dfa.analyzes.infiniteRecursion
import com.jetbrains.cidr.lang.dfa.analyzes.invalidatedPointerUsage
import com.jetbrains.cidr.lang.dfa.analyzes.leakedMemoryAllocation
import com.jetbrains.cidr.lang.dfa.analyzes.loopConditionNotUpdated
import com.jetbrains.cidr.lang.dfa.analyzes.memoryLeak
import com.jetbrains.cidr.lang.dfa.analyzes.notInitializedFieldUsage
import com.jetbrains.cidr.lang.dfa.analyzes.nullDereference
import com.jetbrains.cidr.lang.dfa.analyzes.outOfScopePointerUsage
import com.jetbrains.cidr.lang.dfa.analyzes.unreachableRange
import com.jetbrains.cidr.lang.dfa.analyzes.unusedValue
import com.jetbrains.cidr.lang.dfa.analyzes.unusedVariable
import com.jetbrains.cidr.lang.dfa.analyzes.variableNotRead
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Holds 26 read-only lists of DFATuple, and every parameter has the same type, so the compiler
 * cannot catch two swapped positions. The provider constructor passes its lists by position, so
 * inserting, removing or reordering a parameter here must be mirrored there, or tuples land
 * silently in the wrong property. arrayIndexOutOfBounds is the one list fed by two relations: the
 * arrayIndexOutOfBounds tuples come first, followed by the arraySomeIndexOutOfBounds tuples.
 */
class DFATuplesResult(
  val alwaysTrueStmts: List<DFATuple>,
  val alwaysFalseStmts: List<DFATuple>,
  val alwaysTrueWhenReachedStmts: List<DFATuple>,
  val alwaysFalseWhenReachedStmts: List<DFATuple>,
  val nullDereferences: List<DFATuple>,
  val notInitializedFieldUsages: List<DFATuple>,
  val loopConditionNotUpdatedStmts: List<DFATuple>,
  val deletedPointerUsages: List<DFATuple>,
  val deletedFieldUsages: List<DFATuple>,
  val memoryLeak: List<DFATuple>,
  val leakedMemoryAllocation: List<DFATuple>,
  val outOfScopePointerUsages: List<DFATuple>,
  val invalidatedPointerUsages: List<DFATuple>,
  val escapedVarLocalReference: List<DFATuple>,
  val escapedObjectLocalReference: List<DFATuple>,
  val constantParameters: List<DFATuple>,
  val constantFunctionResults: List<DFATuple>,
  val arrayIndexOutOfBounds: List<DFATuple>,
  val unreachableStmts: List<DFATuple>,
  val unreachableFunctionCalls: List<DFATuple>,
  val endlessLoops: List<DFATuple>,
  val infiniteRecursions: List<DFATuple>,
  val unusedValues: List<DFATuple>,
  val unusedVariables: List<DFATuple>,
  val unreadVariables: List<DFATuple>,
  val implicitReads: List<DFATuple>,
) {
  // Relations whose names clash with properties of this class are qualified with their package.
  constructor(provider: RMLInstancesProvider) : this(
    provider.getTuples(alwaysTrueStatement.name, 1),
    provider.getTuples(alwaysFalseStatement.name, 1),
    provider.getTuples(alwaysTrueWhenReachedStatement.name, 1),
    provider.getTuples(alwaysFalseWhenReachedStatement.name, 1),
    provider.getTuples(nullDereference.name, 1),
    provider.getTuples(notInitializedFieldUsage.name, 1),
    provider.getTuples(loopConditionNotUpdated.name, 2),
    provider.getTuples(deletedPointerUsage.name, 2),
    provider.getTuples(deletedFieldUsage.name, 2),
    provider.getTuples(com.jetbrains.cidr.lang.dfa.analyzes.memoryLeak.name, 2),
    provider.getTuples(com.jetbrains.cidr.lang.dfa.analyzes.leakedMemoryAllocation.name, 2),
    provider.getTuples(outOfScopePointerUsage.name, 2),
    provider.getTuples(invalidatedPointerUsage.name, 2),
    provider.getTuples(com.jetbrains.cidr.lang.dfa.analyzes.escapedVarLocalReference.name, 1),
    provider.getTuples(com.jetbrains.cidr.lang.dfa.analyzes.escapedObjectLocalReference.name, 1),
    provider.getTuples(constantParameter.name, 2),
    provider.getTuples(constantFunctionResult.name, 2),
    provider.getTuples(com.jetbrains.cidr.lang.dfa.analyzes.arrayIndexOutOfBounds.name, 2) +
    provider.getTuples(arraySomeIndexOutOfBounds.name, 1),
    provider.getTuples(unreachableRange.name, 1),
    provider.getTuples(functionCallsUnreachable.name, 1),
    provider.getTuples(endlessLoop.name, 1),
    provider.getTuples(infiniteRecursion.name, 1),
    provider.getTuples(unusedValue.name, 1),
    provider.getTuples(unusedVariable.name, 1),
    provider.getTuples(variableNotRead.name, 1),
    provider.getTuples(GlobalInput.implicitRead.name, 1)
  )

  /**
   * Passes an empty list for each of the 26 parameters, so the result is a neutral start for add:
   * DFATuplesResult().add(r) yields lists with the same content as those of r. The number of
   * emptyList() arguments must match the primary constructor's parameter count.
   */
  constructor() : this(emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList(),
                       emptyList())

  /**
   * Joins the four condition lists in this order: always true, always false, always true when
   * reached, always false when reached. With 1, 0, 2 and 0 tuples it returns 3, the first being
   * the always-true one. No other list is included, and a tuple present in more than one of the
   * four lists appears more than once.
   */
  fun getConditions(): List<DFATuple> {
    return alwaysTrueStmts + alwaysFalseStmts + alwaysTrueWhenReachedStmts +
           alwaysFalseWhenReachedStmts
  }

  /**
   * Builds a new instance in which each list is this instance's list followed by the matching list
   * of result. Neither operand is changed, and tuples are not deduplicated: 2 null dereferences
   * here and 1 in result give 3, in that order. Merging with an empty instance on either side
   * keeps the other's content.
   */
  fun add(result: DFATuplesResult): DFATuplesResult {
    // Named arguments keep each sum bound to its own property whatever the parameter order.
    // Because no parameter has a default, a new property also needs a line here, or this call will
    // not compile.
    return DFATuplesResult(alwaysTrueStmts = alwaysTrueStmts + result.alwaysTrueStmts,
                           alwaysFalseStmts = alwaysFalseStmts + result.alwaysFalseStmts,
                           alwaysTrueWhenReachedStmts = alwaysTrueWhenReachedStmts + result.alwaysTrueWhenReachedStmts,
                           alwaysFalseWhenReachedStmts = alwaysFalseWhenReachedStmts + result.alwaysFalseWhenReachedStmts,
                           nullDereferences = nullDereferences + result.nullDereferences,
                           notInitializedFieldUsages = notInitializedFieldUsages + result.notInitializedFieldUsages,
                           loopConditionNotUpdatedStmts = loopConditionNotUpdatedStmts + result.loopConditionNotUpdatedStmts,
                           deletedPointerUsages = deletedPointerUsages + result.deletedPointerUsages,
                           deletedFieldUsages = deletedFieldUsages + result.deletedFieldUsages,
                           memoryLeak = memoryLeak + result.memoryLeak,
                           leakedMemoryAllocation = leakedMemoryAllocation + result.leakedMemoryAllocation,
                           outOfScopePointerUsages = outOfScopePointerUsages + result.outOfScopePointerUsages,
                           invalidatedPointerUsages = invalidatedPointerUsages + result.invalidatedPointerUsages,
                           escapedVarLocalReference = escapedVarLocalReference + result.escapedVarLocalReference,
                           escapedObjectLocalReference = escapedObjectLocalReference + result.escapedObjectLocalReference,
                           constantParameters = constantParameters + result.constantParameters,
                           constantFunctionResults = constantFunctionResults + result.constantFunctionResults,
                           arrayIndexOutOfBounds = arrayIndexOutOfBounds + result.arrayIndexOutOfBounds,
                           unreachableStmts = unreachableStmts + result.unreachableStmts,
                           unreachableFunctionCalls = unreachableFunctionCalls + result.unreachableFunctionCalls,
                           endlessLoops = endlessLoops + result.endlessLoops,
                           infiniteRecursions = infiniteRecursions + result.infiniteRecursions,
                           unusedValues = unusedValues + result.unusedValues,
                           unusedVariables = unusedVariables + result.unusedVariables,
                           unreadVariables = unreadVariables + result.unreadVariables,
                           implicitReads = implicitReads + result.implicitReads)
  }

  /**
   * Holds only the relation list, which is fixed once for the class and shared by all instances.
   */
  companion object {
    /**
     * Lists 27 relations, one more than the properties, because arrayIndexOutOfBounds and
     * arraySomeIndexOutOfBounds both appear here while the provider constructor merges them into
     * one list. The bare names, memoryLeak included, resolve to the imported relations, since the
     * companion has no instance whose properties could shadow them. The order follows the reads in
     * the provider constructor, so a relation added there should be added here at the same place.
     */
    val outputRelations: List<RmlRelation> = listOf(
      alwaysTrueStatement,
      alwaysFalseStatement,
      alwaysTrueWhenReachedStatement,
      alwaysFalseWhenReachedStatement,
      nullDereference,
      notInitializedFieldUsage,
      loopConditionNotUpdated,
      deletedPointerUsage,
      deletedFieldUsage,
      memoryLeak,
      leakedMemoryAllocation,
      outOfScopePointerUsage,
      invalidatedPointerUsage,
      escapedVarLocalReference,
      escapedObjectLocalReference,
      constantParameter,
      constantFunctionResult,
      arrayIndexOutOfBounds,
      arraySomeIndexOutOfBounds,
      unreachableRange,
      functionCallsUnreachable,
      endlessLoop,
      infiniteRecursion,
      unusedValue,
      unusedVariable,
      variableNotRead,
      GlobalInput.implicitRead
    )
  }
}
