package com.jetbrains.cidr.lang.dfa

import com.intellij.rml.dfa.Cancellation
import com.intellij.rml.dfa.api.rml.input.DomainTypes
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.InputRelationsInitial
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.rml.dfa.utils.graph.Graph
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal
import com.jetbrains.cidr.lang.dfa.input.getGlobalInputRelations

/**
 * Prepares the tuples of one [function] as clangd gives them for the analyses. clangd numbers the nodes of the function's
 * control-flow graph (StartNode, ExitNode, NodeJump; ConditionalJump for the jumps on a condition) and gives the facts of a
 * node's statement under the node's number. Each node reached from the start gets a statement (ContextInfo): the facts of
 * the nodes never reached are dropped, their calls become UnreachableCallExpression. Added: the function (CurFunction), its
 * start and exit statements, its loops (LoopNode, LoopConditionEntryNode) and the inverted and flipped comparisons.
 */
class OCContextSensitiveBuilder(private val function: Attribute, private val tuples: List<DFATuple>, private val cancellation: Cancellation) {
  /**
   * Successors and predecessors by node number, filled from NodeJump and ConditionalJump in
   * getTuples.
   */
  private val nodeJumps = MultiMap<Int, Int>()
  private val backwardJumps = MultiMap<Int, Int>()

  /**
   * The function's tuples for the analyses, null if it has no control-flow graph. The nodes are not split into several
   * statements (the analyses tell the contexts of a statement apart themselves), so both [contextSensitivity] modes give
   * one statement per node.
   */
  fun getTuples(contextSensitivity: Boolean): Collection<DFATuple>? {
    // The second attribute of StartNode is the node number. A function may have several start
    // nodes, and each one is walked.
    val startNodes = tuples.filter { it.relation == GlobalInput.startNode.name }.map { it.attributes[1] }
    // No start node means no control-flow graph, so the result is null rather than an empty list.
    if (startNodes.isEmpty()) return null
    tuples.filter { it.relation == GlobalInput.nodeJump.name || it.relation == InputRelations.conditionalJump.name }.forEach {
      nodeJumps.putValue(node(it.attributes[0]), node(it.attributes[1]))
      backwardJumps.putValue(node(it.attributes[1]), node(it.attributes[0]))
    }
    val reached = LinkedHashSet<Int>()
    val backEdges = LinkedHashSet<Pair<Int, Int>>()
    // The reached set is shared across starts, so each node is walked once. Each start gets a
    // fresh path set.
    startNodes.forEach { walk(node(it), reached, HashSet(), backEdges) }

    val result = ArrayList<DFATuple>()
    fun add(relation: String, vararg attributes: Attribute) = result.add(DFATuple(attributes.toList(), relation))
    add(GlobalInput.curFunction.name, function)
    // The six inverted and six flipped pairs are emitted for every function.
    comparisons.forEach { (inverted, flipped) ->
      add(InputRelationsInitial.invertedComparison.name, Attribute(inverted.first), Attribute(inverted.second))
      add(InputRelationsInitial.flippedComparison.name, Attribute(flipped.first), Attribute(flipped.second))
    }
    // Each reached node is its own context: node 3 gives ContextInfo(3, 3).
    reached.forEach { add(GlobalInput.contextInfo.name, Attribute("$it"), Attribute("$it")) }

    for (tuple in tuples) {
      cancellation.checkCancelled()
      // A relation with no Statement attribute maps to an empty list, so it is always kept.
      val statements = statementIndices[tuple.relation] ?: emptyList()
      when {
        tuple.relation == GlobalInput.startNode.name -> {
          result.add(tuple)
          // Start nodes are always reached, so StartStmt is always emitted, with the same
          // attributes.
          add(InputRelations.startStmt.name, tuple.attributes[0], tuple.attributes[1])
        }
        tuple.relation == GlobalInput.exitNode.name -> {
          result.add(tuple)
          // The ExitNode tuple is always kept. ExitStmt is added only when the exit node is
          // reachable.
          if (node(tuple.attributes[1]) in reached) add(InputRelations.exitStmt.name, tuple.attributes[0], tuple.attributes[1])
        }
        // A fact that places any statement on an unreached node is dropped. Only calls leave a
        // trace, as UnreachableCallExpression with the same attributes.
        statements.any { node(tuple.attributes[it]) !in reached } -> {
          if (tuple.relation == GlobalInput.callExpressionRaw.name) add(GlobalInput.unreachableCallExpression.name, *tuple.attributes.toTypedArray())
        }
        else -> result.add(tuple)
      }
    }

    // a loop: the nodes on the way from its entry (the head of a back edge) back to it
    val loops = backEdges.groupBy({ it.second }, { it.first }).mapValues { (entry, tails) ->
      val nodes = linkedSetOf(entry)
      // Walks predecessors back from the back-edge tails. The entry is already in the set, so the
      // walk stops there, and only reached nodes join. With jumps 1→2→3→1, the back edge (3, 1)
      // gives loop 1 = {1, 3, 2}. Several back edges to one entry merge into one loop.
      val stack = ArrayDeque(tails)
      while (stack.isNotEmpty()) {
        val n = stack.removeLast()
        if (nodes.add(n)) stack.addAll(backwardJumps[n].filter { it in reached })
      }
      nodes
    }
    loops.forEach { (entry, nodes) -> nodes.forEach { add(GlobalInput.loopNode.name, Attribute("$entry"), Attribute("$it")) } }
    // Each condition node is taken once. In nested loops it goes to the smallest loop containing
    // it, the innermost one. A condition in no loop gets no entry.
    tuples.filter { it.relation == GlobalInput.loopConditionVar.name }.map { it.attributes[0] }.distinct().forEach { condition ->
      loops.filterValues { node(condition) in it }.minByOrNull { it.value.size }?.let { (entry, _) ->
        add(GlobalInput.loopConditionEntryNode.name, Attribute("$entry"), condition)
      }
    }
    return result
  }

  // depth-first from [n]: the nodes reached, and the jumps back to a node on the way (loops)
  private fun walk(n: Int, reached: MutableSet<Int>, onPath: MutableSet<Int>, backEdges: MutableSet<Pair<Int, Int>>) {
    cancellation.checkCancelled()
    reached.add(n)
    onPath.add(n)
    for (next in nodeJumps[n]) {
      // An edge to a node still on the current path closes a loop. A node already reached by
      // another path is neither walked again nor counted as a back edge.
      if (next in onPath) backEdges.add(Pair(n, next))
      else if (next !in reached) walk(next, reached, onPath, backEdges)
    }
    // Leaving n takes it off the path, so sibling branches do not see it as an ancestor.
    onPath.remove(n)
  }

  /**
   * Node attributes hold decimal node numbers. A key that is not a number throws
   * NumberFormatException.
   */
  private fun node(attribute: Attribute): Int = attribute.key.toInt()

  companion object {
    // `a p b` is false exactly when `a inverted(p) b` is true, and is `b flipped(p) a`
    private val comparisons = listOf(("==" to "!=") to ("==" to "=="), ("!=" to "==") to ("!=" to "!="), ("<" to ">=") to ("<" to ">"),
                                     (">=" to "<") to (">=" to "<="), (">" to "<=") to (">" to "<"), ("<=" to ">") to ("<=" to ">="))

    // the attributes of each input relation naming a statement: clangd gives a node's number there
    private val statementIndices: Map<String, List<Int>> = getGlobalInputRelations().associate { relation ->
      relation.name to relation.domains.indices.filter { relation.domains[it] == DomainTypes.Statement.name }
    }

    /** The call graph: the functions (global, private and those calling or called) and the calls between them. */
    @JvmStatic
    fun buildCallGraph(tuples: Collection<DFATuple>): Graph<Attribute> {
      val graph = Graph<Attribute>()
      tuples.forEach {
        when (it.relation) {
          // Global and private functions become nodes even when they make no calls.
          GlobalInputGlobal.globalFunction.name, GlobalInputGlobal.privateFunctionRaw.name -> graph.addNode(it.attributes[0])
          GlobalInputGlobal.callGraph.name -> graph.addEdge(it.attributes[0], it.attributes[1])
        }
      }
      return graph
    }

    /** The tuples of the relations read once for the whole program. */
    @JvmStatic
    fun getGlobalTuples(tuples: Collection<DFATuple>): List<DFATuple> {
      val global = GlobalInputGlobal.relations.map { it.name }.toSet()
      // Equal tuples are kept only once.
      return tuples.filter { it.relation in global }.distinct()
    }
  }
}
