package com.intellij.rml.dfa.ide

import com.intellij.openapi.project.Project
import com.intellij.rml.dfa.atttributes.DFARelationInfo
import com.intellij.rml.dfa.devtools.picasso.graph.ControlFlowGraphBuilder

/** Generates a language's control-flow graphs for developers: [builder] reads the graph's relations, [computeStatementRange] labels its nodes. */
abstract class DFACfgGenerator(val project: Project, val builder: ControlFlowGraphBuilder) {
  /** The source texts of each node of the graph, by node number, from the relations' tuples by relation name; null if they lack them. */
  abstract fun computeStatementRange(relations: Map<String, DFARelationInfo>): Map<Int, List<String>>?
}
