/*
 * Turns raw data-flow tuples into context-annotated tuples for the consumer. `processTuples`
 * builds a statement graph from the jump tuples and orders it with an iterative DFS. It then
 * computes post-dominator sets and gives each statement a `SplitMode` that decides whether
 * incoming control creates fresh contexts, reuses one per edge, or merges into existing ones.
 * Jumps are then walked in loop-aware order to assign integer contexts, and each statement-bound
 * tuple is re-emitted once per context of its statement. `curContext` and `statementContexts` are
 * never reset, so a second call continues from the first call's contexts.
 */
package com.jetbrains.sourceglider.contextSensitive

import com.intellij.util.containers.MultiMap
import com.jetbrains.sourceglider.atttributes.Attribute
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.relations.RelationSignature
import com.jetbrains.sourceglider.symtable.SymbolTable
import com.jetbrains.sourceglider.ui.ThreadCallback
import com.jetbrains.sourceglider.utils.PrettyName
import java.util.Stack

class OCContextSensitiveBuilder(symbolTable: SymbolTable,
                                private val tuplesConsumer: DFATuplesConsumer,
                                private val contextSensitivity: Boolean,
                                private val threadCallback: ThreadCallback) {
  /**
   * Next unused context id; it only ever increases, so every context handed out is unique.
   */
  private var curContext = 0
  /**
   * Statement node to its contexts in creation order; the position of a context in this list
   * drives the proportional mapping and the ternary half selection below.
   */
  private val statementContexts = MultiMap<Int, Int>()
  private val relationSignatures = symbolTable.getRelationSignatures().map { it.name to it }.toMap()
  private val MAX_CONTEXTS_CNT = 1000000

  fun processTuples(input: List<DFATuple>) {
    input.filter { it.relation == "CompileConstCondition" }.forEach { addTuple(it) }
    val stmtGraph = MultiMap<Int, Int>()
    val backwardStmtGraph = MultiMap<Int, Int>()
    // The suffix is matched without its first letter, so relation names ending in either
    // capitalisation of "ConditionalJump" are treated as jumps.
    val jumps = input.filter { it.relation.endsWith("onditionalJump") }
    val nonJumps = input.filter { !it.relation.endsWith("onditionalJump") }
    val functionPointerUses = input.filter { it.relation == "FunctionPointerUse" }.map { it.attributes[0] }.toSet()
    val privateFunctions = input.filter { it.relation == "PrivateFunction" }.map { it.attributes[0] }.toSet()
      .subtract(functionPointerUses)
    val calls = MultiMap<String, String>()
    input.filter { it.relation == "CallExpression" }.forEach { calls.putValue(it.attributes[1], it.attributes[2]) }
    // These nodes seed the DFS and each one later receives its own initial context.
    val startNodes = input.filter { it.relation == "StartNode" }.map { it.attributes[1].toInt() } +
                     input.filter { it.relation == "GlobalStmt" }.map { it.attributes[0].toInt() }
    val methodsWithCfg = input.filter { it.relation == "StartNode" }.map { it.attributes[0] }
    val implicitCatches = input.filter { it.relation == "ImplicitCatch" }.map { it.attributes[1].toInt() }

    val functions = input.filter { it.relation == "StartNode" }.map { it.attributes[0] }
    val exitNodes = input.filter { it.relation == "ExitNode" }.map { it.attributes[1].toInt() }
    val returnNodes = input.filter { it.relation == "ReturnStatement" }.map { it.attributes[0].toInt() }
    val reads = input.filter { it.relation == "Read" }.map { Pair(it.attributes[0].toInt(), it.attributes[1]) }
    val branches = input.filter { it.relation == "Branch" }.map { Pair(it.attributes[0].toInt(), it.attributes[1]) }
    val deletes = input.filter { it.relation == "DeleteExpression" }.map { Pair(it.attributes[0].toInt(), it.attributes[1]) }
    // Only writes whose fourth attribute is "0" are tracked for reachability.
    val writes = input.filter { it.relation == "Write" && it.attributes[3] == "0" }.map { Pair(it.attributes[0].toInt(), it.attributes[1]) }
    val loopConditions = input.filter { it.relation == "LoopConditionVar" }.map { it.attributes[0].toInt() }

    val ternaryBranches = input.filter { it.relation == "TernaryBranch" }.map { Pair(it.attributes[0].toInt(), it.attributes[1].toInt()) }.toMap()
    val splitNodes = input.filter { it.relation == "SplitNode" }.map { it.attributes[0].toInt() }.toSet()

    listOf(listOf("<=", ">="), listOf("<", ">"), listOf(">", "<"), listOf(">=", "<=")).forEach { addTuple(DFATuple("ReversedComparison", it)) }
    input.filter { it.relation == "ComparisonWithConstCondition" }.forEach {
      try {
        // For a constant c, its neighbours are emitted too, e.g. 5 adds 4 and 6; a non-integer
        // constant is skipped.
        val c = it.attributes[3].toInt()
        addTuple(DFATuple("IntegerConstant", listOf("${c - 1}")))
        addTuple(DFATuple("IntegerConstant", listOf("${c + 1}")))
      } catch (e: NumberFormatException) {
        //Ignore
      }
    }

    val stmtToBranch = MultiMap<Int, String>()
    val stmtToRead = MultiMap<Int, String>()
    (reads + branches + deletes).forEach { stmtToRead.putValue(it.first, it.second) }
    branches.forEach { stmtToBranch.putValue(it.first, it.second) }

    // Sorting fixes the insertion order of successors, which determines the order the DFS pushes
    // them and so the resulting topological numbering.
    jumps.sortedByDescending { jumpSrc(it) }.forEach {
      stmtGraph.putValue(jumpSrc(it), jumpDst(it))
      backwardStmtGraph.putValue(jumpDst(it), jumpSrc(it))
    }
    val (topologicalOrder, backEdges, _) = topologicalSort(stmtGraph, startNodes)
    val nodesCnt = topologicalOrder.size
    // A loop entry is any target of a back edge.
    val loopEntryNodes = backEdges.map { it.second }.toSet()

    // Indexed by node id; the array size is the largest node id plus one, not the number of
    // reachable nodes.
    val stmtSplitMode = (0 until nodesCnt).map { SplitMode.Shrink }.toTypedArray()
    // Jumps carrying a third attribute mark their destination Keep, one fresh context per incoming
    // edge.
    jumps.filter { it.attributes.size >= 3 }.forEach { stmtSplitMode[jumpDst(it)] = SplitMode.Keep }
    methodsWithCfg.forEach { addTuple(DFATuple("MethodWithCFG", listOf(it))) }

    // Add special nodes for external calls
    (functions.subtract(privateFunctions)).forEach {
      val call = it + ": external call"
      calls.putValue(it, call)
      addTuple(DFATuple("ExternalCall", listOf(call)))
    }

    // Maximum number of calls recorded for a single function
    val maxContextCount = calls.entrySet().map { it.value.size }.maxOrNull() ?: 0
    // Each heap-sensitive allocation gets one dispatcher per call index, e.g. a maximum of 3 calls
    // yields alloc:0, alloc:1 and alloc:2.
    input.filter { it.relation == GlobalInput.heapSensitiveConstant.name }.forEach {
      val alloc = it.attributes[0]
      for (k in 0 until maxContextCount) {
        addTuple(DFATuple("AllocDispatcher", listOf(alloc, "$k", makeCallSensitiveConstant(alloc, k))))
      }
    }
    // Nodes are visited in reverse topological order so that successors reached by forward edges
    // are already computed; unreached nodes (order -1) come last.
    val postDominators = LinkedHashMap<Int, Set<Int>>()
    (0 until topologicalOrder.size).sortedByDescending { topologicalOrder[it] }.forEach { node ->
      val successors = stmtGraph[node]
      // Return statements post-dominate nothing, which stops sets from leaking across function
      // exits.
      val dom = if (node in returnNodes) {
        emptySet()
      } else if (successors.size == 1 && Pair(node, successors.first()) in backEdges) {
        setOf(node, successors.first())
      } else {
        threadCallback.checkCancelled()
        // Successor sets that reach an exit node are preferred; successors not yet computed are
        // skipped, and a node with no usable successors ends up with just itself.
        val preciseDom = intersect(successors.mapNotNull { postDominators[it] }.filter { it.intersect(exitNodes).isNotEmpty() })
        if (preciseDom.isNotEmpty()) {
          preciseDom + node
        } else {
          intersect(successors.mapNotNull { postDominators[it] }.filter { it.isNotEmpty() }) + node
        }
      }
      postDominators[node] = dom
    }

    // Split is applied after post-dominators and before the read searches, which can only lower
    // modes toward Split, never raise them.
    splitNodes.forEach { stmtSplitMode[it] = SplitMode.Split }

    // Which reads can be followed from a given write
    val writeToReads = writes.map { write ->
        val reachedReads = searchReads(stmtGraph, backEdges, stmtSplitMode, write.first, write.second, LinkedHashMap(), stmtToRead, SplitMode.Keep)
        Pair(write, reachedReads)
      }.toMap()

    branches.forEach { (stmt, variable) ->
      val dominators = postDominators[stmt]!!
      // Pre-marking the post-dominators as processed with false stops the search there, so only
      // nodes between the branch and its merge point are forced to Split.
      val processed = dominators.filter { it != stmt }.associate { it to false }.toMutableMap()
      searchReads(stmtGraph, backEdges, stmtSplitMode, stmt, variable, processed, stmtToBranch, SplitMode.Split)
    }

    // Only statements with more than one successor open a control region.
    stmtGraph.keySet().filter { stmtGraph[it].size > 1 }.forEach { stmt ->
      val controlStmt = getControlStatement(loopEntryNodes, stmtGraph, backwardStmtGraph, topologicalOrder, postDominators, stmt)

      // check that no writes escape control statement through a common exit node
      val exitStmts = controlStmt.intersect(postDominators[stmt]!!).let { if (it.size == 1) it else it - stmt }
      // A write escapes when it lies strictly inside the region and some read it reaches lies
      // outside the region or at an exit.
      val hasEscapedWrite = writes.any { write ->
        controlStmt.contains(write.first) && !exitStmts.contains(write.first) &&
                writeToReads[write]!!.any { !(controlStmt.contains(it) && !exitStmts.contains(it)) }
      }
      if (hasEscapedWrite) {
        exitStmts.forEach { stmtSplitMode[it] = SplitMode.Split }
      }
    }

    // Each start node and implicit catch gets a fresh context, e.g. two start nodes and one catch
    // get 0, 1 and 2.
    startNodes.plus(implicitCatches).forEach {
      statementContexts.putValue(it, curContext)
      curContext++
    }

    var notTakenLoops = loopEntryNodes.toMutableSet()
    val processedEdges = mutableSetOf<Pair<Int, Int>>()
    // Loop bodies are ordered so their jumps are processed together, and `notTakenLoops` is
    // consumed as loops are entered.
    val orderedJumps = buildJumpsOrder(notTakenLoops, backEdges, topologicalOrder, loopEntryNodes, stmtGraph,
      backwardStmtGraph, postDominators, jumps)
    orderedJumps.forEach { jump ->
      val fromStmt = jumpSrc(jump)
      val toStmt = jumpDst(jump)
      // The split mode applies only on the first pass over an edge; a repeated jump with the same
      // endpoints merges instead.
      val splitMode = if (contextSensitivity && !processedEdges.contains(Pair(fromStmt, toStmt))) stmtSplitMode[toStmt] else SplitMode.Shrink
      processedEdges.add(Pair(fromStmt, toStmt))

      val fromContexts = statementContexts[fromStmt] as List<Int>
      var toContexts = statementContexts[toStmt] as List<Int>
      // A merging target with no contexts yet gets exactly one fresh context, shared by all source
      // contexts.
      if (splitMode == SplitMode.Shrink && fromContexts.isNotEmpty() && toContexts.isEmpty()) {
        statementContexts.putValue(toStmt, curContext)
        toContexts = listOf(curContext)
        curContext++
      }
      for (contextIndex in 0 until fromContexts.size) {
        val fromContext = fromContexts[contextIndex]

        // Split, or Keep on a target without contexts, gives each source context its own new
        // target context; a self-loop never splits.
        val toContextMapped = if ((splitMode == SplitMode.Split || splitMode == SplitMode.Keep && toContexts.isEmpty()) && fromStmt != toStmt) {
          val context = curContext
          curContext++
          statementContexts.putValue(toStmt, context)
          if (curContext >= MAX_CONTEXTS_CNT) {
            // The limit is checked only when contexts are created by splitting.
            throw DFATooManyContextInspection("Too many DFA contexts used: $curContext")
          }
          context
        } else {
          // Contexts are mapped proportionally, e.g. 4 source and 2 target contexts map indices
          // 0,1,2,3 to 0,0,1,1; the Long product avoids Int overflow.
          val index = (1L * contextIndex * toContexts.size / fromContexts.size).toInt()
          if (index >= 0 && index < toContexts.size) {
            toContexts[index]
          } else throw DFATooManyContextInspection("Too many DFA contexts used: $curContext")
        }
        addJump(jump, fromContext, toContextMapped)
      }
    }

    nonJumps.forEach { tuple ->
      val signature = relationSignatures[tuple.relation] ?: return@forEach
      // The single BigInteger-typed attribute holds the statement node and is replaced by each of
      // its contexts in turn.
      val contextAttrIndex = signature.types.indexOfFirst { it.name == "BigInteger" }
      when {
        tuple.relation == "StartStmt" -> {
          val function = tuple.attributes[0]
          val node = tuple.attributes[1]
          val curCalls = calls[function].toList()
          // Only the first context of the start node is used; this throws if the node has no
          // context.
          val context = statementContexts[node.toInt()].first()
          // One tuple per recorded call, with i being that call's position in the list, matching
          // the k used by AllocDispatcher.
          curCalls.forEachIndexed { i, call ->
            addTuple(DFATuple(tuple.relation, listOf(function, call, context.toString(), i.toString())))
          }
        }
        contextAttrIndex != -1 -> {
          assert(signature.types.count { it.name == "BigInteger" } <= 1) { "Several context attributes for relation ${tuple.relation}" }
          val node = tuple.attributes[contextAttrIndex].toInt()
          val attributes = tuple.attributes.toMutableList()
          val contexts = statementContexts[node]
          // A call at a statement with no contexts was never reached by the jump walk.
          if (contexts.isEmpty() && tuple.relation == "CallExpression") {
            addTuple(DFATuple("UnreachableCallExpression", attributes))
          }
          contexts.forEachIndexed { i, it ->
            if (!ternaryBranches.containsKey(node) || ternaryBranches[node] == (2 * i) / contexts.size) {
              attributes[contextAttrIndex] = it.toString()
              addTuple(DFATuple(signature.name, attributes))
            }
          }
        }
        // Other tuples pass through unchanged, except IntegerConstant tuples with an attribute
        // that is not a Long, a ULong or ±inf, which are dropped.
        tuple.relation != "IntegerConstant" || tuple.attributes.all { it.toLongOrNull() != null || it.toULongOrNull() != null || it == "-inf" || it == "+inf" } -> addTuple(tuple)
      }
    }

    // One ContextInfo tuple per statement and context pair.
    statementContexts.entrySet().flatMap { stm -> stm.value.map { cont -> Pair(stm.key, cont) } }
      .forEach { addTuple(DFATuple("ContextInfo", listOf(it.first.toString(), it.second.toString()))) }

    loopConditions.forEach { cond ->
      var n: Int? = cond
      // Walks backward through predecessors earlier in topological order until it reaches a loop
      // entry; if none is found, no tuple is emitted.
      while (n != null && n !in loopEntryNodes) {
        n = backwardStmtGraph[n].find { topologicalOrder[it] < topologicalOrder[n!!] && topologicalOrder[it] != -1 }
      }
      if (n != null) {
        addTuple(DFATuple("LoopConditionEntryNode", listOf("$n", "$cond")))
      }
    }

    loopEntryNodes.forEach { entry ->
      getControlStatement(loopEntryNodes, stmtGraph, backwardStmtGraph, topologicalOrder, postDominators, entry).forEach {
        addTuple(DFATuple("LoopNode", listOf("$entry", "$it")))
      }
    }
  }

  /**
   * e.g. alloc "a" and k 2 give "a:2".
   */
  private fun makeCallSensitiveConstant(alloc: String?, k: Int) = "$alloc:$k"

  private fun addJump(jump: DFATuple, fromContextMapped: Int, toContextMapped: Int) {
    val relation = jump.relation
    val attributes = jump.attributes.toMutableList()
    // The first two attributes are the jump's statement ids and are replaced by contexts; the rest
    // are kept.
    attributes[0] = fromContextMapped.toString()
    attributes[1] = toContextMapped.toString()
    addTuple(DFATuple(relation, attributes))
  }

  private fun jumpSrc(jump: DFATuple) = jump.attributes[0].toInt()
  private fun jumpDst(jump: DFATuple) = jump.attributes[1].toInt()

  private fun addTuple(tuple: DFATuple) {
    threadCallback.checkCancelled()
    val signature = relationSignatures[tuple.relation]!!
    val prg = tuplesConsumer

    // Each attribute takes its type from the signature at the same position.
    prg.addTuple(signature, *Array(tuple.attributes.size) { i ->
      val attr = tuple.attributes[i]
      Attribute(attr, signature.getType(i), null, 0, 0, PrettyName(attr))
    })
  }

  /**
   * Returns the topological number per node id (-1 if unreached), the back edges found, and for
   * each node a start node it was last reached from.
   */
  private fun topologicalSort(graph: MultiMap<Int, Int>,
                              startNodes: List<Int>): Triple<IntArray, Set<Pair<Int, Int>>, Map<Int, Int>> {
    val nodeToStartNode = mutableMapOf<Int, Int>()
    if (graph.isEmpty()) {
      return Triple(intArrayOf(), emptySet(), emptyMap())
    }
    val intArray = IntArray((listOf(graph.keySet().maxOrNull() ?: 0, graph.values().maxOrNull()
    ?: 0, startNodes.maxOrNull() ?: 0).maxOrNull()!! + 1))
    { -1 }

    // iterative DFS in topological order
    // nodes which are associated with 0 in this map have been visited but not finished.
    // once all nodes that were visited from it have been finished, the node is associated with 1
    val visitState = mutableMapOf<Int, Int>()
    val stack = Stack<Int>()
    // Numbers count down as nodes finish, so reverse post-order places each node before its
    // forward successors.
    var curOrder = intArray.size
    val backEdges = mutableSetOf<Pair<Int, Int>>()

    startNodes.forEach {
      stack.push(it)
      nodeToStartNode[it] = it
    }

    while (!stack.isEmpty()) {
      val stmt = stack.pop()
      val visitStateValue = visitState[stmt]
      // On the first pop the node is marked open and pushed again, so its second pop happens after
      // all its descendants and finishes it.
      if (visitStateValue == null) {
        visitState[stmt] = 0
        stack.push(stmt)
        for (next in graph[stmt]) {
          nodeToStartNode[next] = nodeToStartNode[stmt]!!
          when (visitState[next]) {
            null -> stack.push(next)
            // An edge to a node that is still open closes a cycle and is recorded as a back edge.
            0 -> backEdges.add(Pair(stmt, next))
          }
        }
      } else if (visitStateValue == 0) {
        visitState[stmt] = 1
        curOrder--
        intArray[stmt] = curOrder
      }
    }
    return Triple(intArray, backEdges, nodeToStartNode)
  }

  /**
   * An empty input yields an empty set, and a single set is returned as is.
   */
  private fun <T> intersect(sets: Iterable<Set<T>>): Set<T> {
    var res: Set<T>? = null
    sets.forEach {
      res = res?.intersect(it) ?: it
    }
    return res ?: setOf()
  }

  // collects statement nodes between a condition statement and its post-dominators
  private fun traverseControlStatement(postDominators: Map<Int, Set<Int>>, stmtGraph: MultiMap<Int, Int>, entryStmt: Int, stmt: Int, nodes: MutableSet<Int>) {
    if (nodes.contains(stmt)) {
      return
    }
    nodes.add(stmt)
    // The entry's post-dominators are included but not expanded, which bounds the region at its
    // merge points.
    if (stmt != entryStmt && postDominators[entryStmt]!!.contains(stmt)) {
      return
    }
    stmtGraph[stmt].forEach { next -> traverseControlStatement(postDominators, stmtGraph, entryStmt, next, nodes) }
  }

  /**
   * Follows only edges to nodes numbered no earlier than the entry; unreached nodes (-1) are
   * excluded.
   */
  private fun traverseLoopStatement(topologicalOrder: IntArray, entry: Int, graph: MultiMap<Int, Int>, stmt: Int, nodes: MutableSet<Int>) {
    if (nodes.contains(stmt)) {
      return
    }
    nodes.add(stmt)
    graph[stmt].filter { topologicalOrder[it] >= topologicalOrder[entry] }
      .forEach { next -> traverseLoopStatement(topologicalOrder, entry, graph, next, nodes) }
  }

  private fun getControlStatement(loopEntryNodes: Set<Int>,
                                  stmtGraph: MultiMap<Int, Int>,
                                  backwardStmtGraph: MultiMap<Int, Int>,
                                  topologicalOrder: IntArray,
                                  postDominators: Map<Int, Set<Int>>,
                                  entry: Int): Set<Int> =
    if (loopEntryNodes.contains(entry)) {
      val forwardReachable = mutableSetOf<Int>()
      traverseLoopStatement(topologicalOrder, entry, stmtGraph, entry, forwardReachable)
      val backwardReachable = mutableSetOf<Int>()
      traverseLoopStatement(topologicalOrder, entry, backwardStmtGraph, entry, backwardReachable)
      // Nodes reachable both forward and backward from the entry form the loop body.
      forwardReachable.intersect(backwardReachable)
    } else {
      val nodes = mutableSetOf<Int>()
      traverseControlStatement(postDominators, stmtGraph, entry, entry, nodes)
      nodes
    }


  /**
   * Declaration order matters: `searchReadsProcess` compares ordinals and only moves a mode toward
   * Split.
   */
  private enum class SplitMode {
    Split,
    Keep,
    Shrink
  }

  private fun searchReadsProcess(processed: MutableMap<Int, Boolean>,
                                 reads: MultiMap<Int, String>,
                                 variable: String,
                                 reachedReads: MutableList<Int>,
                                 stmtGraph: MultiMap<Int, Int>,
                                 backEdges: Set<Pair<Int, Int>>,
                                 stmtSplitMode: Array<SplitMode>,
                                 markWith: SplitMode,
                                 stmt: Int): Boolean {
    threadCallback.checkCancelled()
    // Memoised: a visited node returns its stored result, and the false set before recursion
    // breaks cycles; pre-filled entries act as barriers.
    processed[stmt]?.let { return it }
    processed[stmt] = false
    // A read at the starting statement itself also counts.
    var result = reads[stmt].contains(variable)
    if (result) {
      reachedReads.add(stmt)
    }
    stmtGraph[stmt].filter { !backEdges.contains(Pair(stmt, it)) }
      .filter { searchReadsProcess(processed, reads, variable, reachedReads, stmtGraph, backEdges, stmtSplitMode, markWith, it) }
      .forEach {
        // Only successors on a path that reaches a read are marked, never the starting statement.
        if (stmtSplitMode[it] > markWith) {
          stmtSplitMode[it] = markWith
        }
        result = true
      }
    processed[stmt] = result
    return result
  }

  private fun searchReads(
    stmtGraph: MultiMap<Int, Int>,
    backEdges: Set<Pair<Int, Int>>,
    stmtSplitMode: Array<SplitMode>,
    stmt: Int,
    variable: String,
    processed: MutableMap<Int, Boolean>,
    reads: MultiMap<Int, String>,
    markWith: SplitMode
  ): List<Int> {
    val reachedReads = mutableListOf<Int>()
    searchReadsProcess(processed, reads, variable, reachedReads, stmtGraph, backEdges, stmtSplitMode, markWith, stmt)
    return reachedReads
  }

  /**
   * Repeatedly takes the non-back-edge jump with the earliest destination. On reaching an
   * unvisited loop entry, it emits the whole loop: the body in recursive order, then its back
   * edges, and last the jumps leaving the entry. The walk stops once only back edges remain.
   */
  private fun buildJumpsOrder(notTakenLoops: MutableSet<Int>,
                              backEdges: Set<Pair<Int, Int>>,
                              topologicalOrder: IntArray,
                              loopEntryNodes: Set<Int>,
                              stmtGraph: MultiMap<Int, Int>,
                              backwardStmtGraph: MultiMap<Int, Int>,
                              postDominators: Map<Int, Set<Int>>,
                              jumps: List<DFATuple>): List<DFATuple> {
    // Calculate traversal order of jumps by order of their destination nodes
    val jumpsOrder = mutableListOf<DFATuple>()
    val notTakenJumps = jumps.toMutableList()
    while (notTakenJumps.isNotEmpty()) {
      threadCallback.checkCancelled()
      val nextJump = (notTakenJumps.filter { !backEdges.contains(Pair(jumpSrc(it), jumpDst(it))) }).minByOrNull { jump -> topologicalOrder[jumpDst(jump)] }
                     ?: break
      val srcNode = jumpSrc(nextJump)

      if (notTakenLoops.contains(srcNode)) {
        notTakenLoops.remove(srcNode)
        // run set-based DFS with given start node -> subgraph
        val loopNodes = getControlStatement(loopEntryNodes, stmtGraph, backwardStmtGraph, topologicalOrder, postDominators, srcNode)
        val loopJumps = notTakenJumps.filter { jump -> loopNodes.contains(jumpSrc(jump)) && loopNodes.contains(jumpDst(jump)) }
        val loopConditionEdges = loopJumps.filter { jump -> jumpSrc(jump) == srcNode }
        val loopBackEdges = loopJumps.filter { jump -> jumpDst(jump) == srcNode }
        val loopOrder = buildJumpsOrder(notTakenLoops, backEdges, topologicalOrder, loopEntryNodes, stmtGraph,
          backwardStmtGraph, postDominators, loopJumps - loopBackEdges) + loopBackEdges + loopConditionEdges
        jumpsOrder.addAll(loopOrder)
        // Loop jumps are removed as a block so they are not emitted a second time at the outer
        // level.
        notTakenJumps.removeAll(loopJumps)
      } else {
        jumpsOrder.add(nextJump)
        notTakenJumps.remove(nextJump)
      }

    }
    return jumpsOrder
  }
}
