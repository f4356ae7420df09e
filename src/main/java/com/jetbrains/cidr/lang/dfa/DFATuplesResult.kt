/*
 * Collects the results of a dataflow analysis by reading named relations from a
 * ManagerInstancesProvider's relations repository and turning each row into an array of values.
 * Numeric attributes stay as strings, and other attributes are resolved to source locations
 * through retrieveLocation. The four-argument constructor reads every category eagerly and marks
 * the result finished, while the one-argument constructor builds an unfinished result. getTuples
 * in the companion is the single reading path, and convertLocation handles each attribute.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.daemon.clang.clangd.retrieveLocation
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter
import com.jetbrains.sourceglider.ManagerInstancesProvider

/**
 * Each list holds one array per relation row. An array's length is at most the element count
 * requested for that relation, and it is shorter when a row has fewer attributes, so readers
 * should check the size before indexing.
 */
class DFATuplesResult(
  val isFinished: Boolean,
  val isTimedOut: Boolean,
  val alwaysTrueStmts: List<Array<Any?>>,
  val alwaysFalseStmts: List<Array<Any?>>,
  val alwaysTrueWhenReachedStmts: List<Array<Any?>>,
  val alwaysFalseWhenReachedStmts: List<Array<Any?>>,
  val nullDereferences: List<Array<Any?>>,
  val loopConditionNotUpdatedStmts: List<Array<Any?>>,
  val deletedPointerUsages: List<Array<Any?>>,
  val outOfScopePointerUsages: List<Array<Any?>>,
  val invalidatedPointerUsages: List<Array<Any?>>,
  val escapedObjects: List<Array<Any?>>,
  val constantParameters: List<Array<Any?>>,
  val constantFunctionResults: List<Array<Any?>>,
  val arrayIndexOutOfBounds: List<Array<Any?>>,
  val unreachableStmts: List<Array<Any?>>,
  val unreachableFunctionCalls: List<Array<Any?>>,
  val endlessLoops: List<Array<Any?>>,
  val infiniteRecursions: List<Array<Any?>>,
  val unusedValues: List<Array<Any?>>,
  val unusedVariables: List<Array<Any?>>,
  val unreadVariables: List<Array<Any?>>,
  val implicitReads: List<Array<Any?>>,
  val readValues: List<Array<Any?>>,
) {
  /**
   * Queries every relation at construction time. A relation missing from the repository just
   * yields an empty list, so the result is still marked finished. The number passed with each name
   * caps how many leading attributes of a row are kept; for example, 3 for ReadValue keeps the
   * first three. arrayIndexOutOfBounds concatenates two relations: rows of up to two elements come
   * first, followed by rows of one element.
   */
  constructor(
    provider: ManagerInstancesProvider,
    timeout: Boolean,
    project: Project,
    urlConverter: ClangUrlConverter
  ) : this(
    isFinished = true,
    isTimedOut = timeout,
    alwaysTrueStmts = getTuples(provider, "AlwaysTrueStatement", 1, project, urlConverter),
    alwaysFalseStmts = getTuples(provider, "AlwaysFalseStatement", 1, project, urlConverter),
    alwaysTrueWhenReachedStmts = getTuples(provider, "AlwaysTrueWhenReachedStatement", 1, project, urlConverter),
    alwaysFalseWhenReachedStmts = getTuples(provider, "AlwaysFalseWhenReachedStatement", 1, project, urlConverter),
    nullDereferences = getTuples(provider, "NullDereference", 1, project, urlConverter),
    loopConditionNotUpdatedStmts = getTuples(provider, "LoopConditionNotUpdated", 2, project, urlConverter),

    deletedPointerUsages = getTuples(provider, "DeletedPointerUsage", 2, project, urlConverter),
    outOfScopePointerUsages = getTuples(provider, "OutOfScopePointerUsage", 2, project, urlConverter),
    invalidatedPointerUsages = getTuples(provider, "InvalidatedPointerUsage", 2, project, urlConverter),
    escapedObjects = getTuples(provider, "EscapedObject", 1, project, urlConverter),

    constantParameters = getTuples(provider, "ConstantParameter", 2, project, urlConverter),
    constantFunctionResults = getTuples(provider, "ConstantFunctionResult", 2, project, urlConverter),

    arrayIndexOutOfBounds = getTuples(provider, "ArrayIndexOutOfBounds", 2, project, urlConverter) +
      getTuples(provider, "ArraySomeIndexOutOfBounds", 1, project, urlConverter),
    unreachableStmts = getTuples(provider, "UnreachableRange", 1, project, urlConverter),
    unreachableFunctionCalls = getTuples(provider, "FunctionCallsUnreachable", 1, project, urlConverter),
    endlessLoops = getTuples(provider, "EndlessLoop", 1, project, urlConverter),
    infiniteRecursions = getTuples(provider, "InfiniteRecursion", 1, project, urlConverter),

    unusedValues = getTuples(provider, "UnusedValue", 1, project, urlConverter),
    unusedVariables = getTuples(provider, "UnusedVariable", 1, project, urlConverter),
    unreadVariables = getTuples(provider, "VariableNotRead", 1, project, urlConverter),

    implicitReads = getTuples(provider, "ImplicitRead", 1, project, urlConverter),

    readValues = getTuples(provider, "ReadValue", 3, project, urlConverter)
  )

  // Result of an analysis that did not finish: all tuple lists are empty
  constructor(timeout: Boolean) : this(
    isFinished = false,
    isTimedOut = timeout,
    alwaysTrueStmts = emptyList(),
    alwaysFalseStmts = emptyList(),
    alwaysTrueWhenReachedStmts = emptyList(),
    alwaysFalseWhenReachedStmts = emptyList(),
    nullDereferences = emptyList(),
    loopConditionNotUpdatedStmts = emptyList(),
    deletedPointerUsages = emptyList(),
    outOfScopePointerUsages = emptyList(),
    invalidatedPointerUsages = emptyList(),
    escapedObjects = emptyList(),
    constantParameters = emptyList(),
    constantFunctionResults = emptyList(),
    arrayIndexOutOfBounds = emptyList(),
    unreachableStmts = emptyList(),
    unreachableFunctionCalls = emptyList(),
    endlessLoops = emptyList(),
    infiniteRecursions = emptyList(),
    unusedValues = emptyList(),
    unusedVariables = emptyList(),
    unreadVariables = emptyList(),
    implicitReads = emptyList(),
    readValues = emptyList(),
  )

  /**
   * Builds a new concatenated list on every access, in the order true, false, true-when-reached,
   * false-when-reached, and shares the row arrays with the source lists.
   */
  val conditions
    get() = alwaysTrueStmts + alwaysFalseStmts +
            alwaysTrueWhenReachedStmts + alwaysFalseWhenReachedStmts

  companion object {
    // Numeric attributes are kept as their string form; anything else is resolved as a location
    private fun convertLocation(
      attribute: String?,
      project: Project,
      urlConverter: ClangUrlConverter
    ): Any? {
      // A missing attribute becomes null, which makes getTuples drop the whole row.
      if (attribute == null) return null
      // For example, "42" and "1.5" are returned unchanged as strings, while a non-numeric key
      // goes to retrieveLocation.
      return attribute.toIntOrNull()?.let { attribute }
             ?: attribute.toDoubleOrNull()?.let { attribute }
             ?: retrieveLocation(attribute, project, urlConverter)
    }

    /**
     * Returns the rows of the named relation, each converted element by element and cut to
     * elementsInTuple entries; -1 means use the relation's full domain count.
     */
    fun getTuples(
      provider: ManagerInstancesProvider,
      relationName: String,
      elementsInTuple: Int,
      project: Project,
      urlConverter: ClangUrlConverter
    ): List<Array<Any?>> {
      if (!provider.relationsRepository.containsRelation(relationName)) {
        return emptyList()
      }
      val relation = provider.relationsRepository.getRelation(relationName)
      // The -1 case recurses once with the domain count, so the mapping below works with a
      // concrete limit.
      if (elementsInTuple == -1)
        return getTuples(provider, relationName, relation.domains.size, project, urlConverter)
      // For a row with four attributes and elementsInTuple 2, the array holds the first two
      // converted values; for a row with one attribute, it holds just one.
      return relation.getAttributes(provider.symbolTable)
        .mapNotNull { attributes ->
          val list = Array<Any?>(minOf(attributes.size, elementsInTuple)) { i -> convertLocation(attributes[i].key, project, urlConverter) }
          // Rows with any null element are dropped rather than returned partly filled.
          if (list.contains(null)) null else list
        }
    }
  }
}
