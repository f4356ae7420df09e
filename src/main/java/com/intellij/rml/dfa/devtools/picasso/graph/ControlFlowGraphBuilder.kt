package com.intellij.rml.dfa.devtools.picasso.graph

import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation

/** Builds the picture of a language's control-flow graph from the relations of its input schema. */
abstract class ControlFlowGraphBuilder {
  /** Gives [processor] each input relation the graph may draw. */
  abstract fun processRelations(processor: (RmlRelation) -> Unit)
}
