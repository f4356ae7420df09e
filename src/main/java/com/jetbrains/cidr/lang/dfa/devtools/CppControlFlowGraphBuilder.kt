/*
 * Feeds the control-flow graph builder the relations of GlobalInput, then those of
 * GlobalInputGlobal.
 */
package com.jetbrains.cidr.lang.dfa.devtools

import com.intellij.rml.dfa.devtools.picasso.graph.ControlFlowGraphBuilder
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class CppControlFlowGraphBuilder : ControlFlowGraphBuilder() {
    /**
     * Each relation reaches processor once per list holding it, and duplicates across the two
     * lists are not filtered.
     */
    override fun processRelations(processor: (RmlRelation) -> Unit) {
        GlobalInput.relations.forEach { processor(it) }
        GlobalInputGlobal.relations.forEach { processor(it) }
    }
}
