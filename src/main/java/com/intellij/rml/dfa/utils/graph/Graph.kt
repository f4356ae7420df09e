package com.intellij.rml.dfa.utils.graph

/** A directed graph: its nodes in the order they were added and each node's successors. */
class Graph<T> {
  private val successors = LinkedHashMap<T, LinkedHashSet<T>>()

  val nodes: Set<T> get() = successors.keys

  fun addNode(node: T) {
    successors.getOrPut(node) { LinkedHashSet() }
  }

  fun addEdge(from: T, to: T) {
    // The target becomes a node too, so nodes covers both ends of every edge.
    addNode(to)
    successors.getOrPut(from) { LinkedHashSet() }.add(to)
  }

  fun getSuccessors(node: T): Set<T> = successors[node] ?: emptySet()
}
