/*
 * Maps statementRange tuples to CFG indices through contextInfo. For each index it sorts the
 * locations, merges overlapping spans and reads each merged span back as source text. It returns
 * null when there is no statementRange relation.
 */
package com.jetbrains.cidr.lang.dfa.devtools

import com.intellij.openapi.project.Project
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFARelationInfo
import com.intellij.rml.dfa.atttributes.Location
import com.intellij.rml.dfa.ide.DFACfgGenerator
import com.intellij.rml.dfa.ide.getTextFromLocation
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import kotlin.math.max

class CppDFACfgGenerator(project: Project) : DFACfgGenerator(project, CppControlFlowGraphBuilder()) {
    override fun computeStatementRange(relations: Map<String, DFARelationInfo>): Map<Int, List<String>>? {
        // Maps each contextInfo tuple's first attribute to its second. A missing relation gives an
        // empty map, so every statement range is then dropped.
        val contextInfo: Map<Attribute, Attribute> = relations[GlobalInput.contextInfo.name]
            ?.tuples?.associate { it.attributes[0] to it.attributes[1] } ?: mapOf()

        val tuples = relations[GlobalInput.statementRange.name]
                ?.tuples
            ?: return null

        return tuples.mapNotNull { tuple ->
            val attributes = tuple.attributes

            val contextKey = attributes[0]
            // Tuples with no location, or with no contextInfo entry for their context, are skipped
            // rather than failing.
            val location = attributes[1].location ?: return@mapNotNull null
            val cfgIndex = contextInfo[contextKey]?.key ?: return@mapNotNull null
            Pair(cfgIndex.toInt(), location)
        }.groupBy(Pair<Int, Location>::first, Pair<Int, Location>::second)
            .mapValues { (key, locations) ->
                val sorted = locations.sortedBy { location -> location.offset1 }

                // sorted is never empty, since groupBy only creates groups that hold at least one
                // location.
                var l = sorted[0].offset1
                var r = sorted[0].offset2

                val merged = arrayListOf<Location>()

                // merge overlapping ranges
                for (cur in sorted.subList(1, sorted.size)) {
                    // Touching ranges also merge, so [0,5],[3,8],[10,12] become [0,8],[10,12].
                    if (cur.offset1 <= r) {
                        r = max(r, cur.offset2)
                    } else {
                        merged.add(makeLocation(sorted, l, r))
                        l = cur.offset1
                        r = cur.offset2
                    }
                }
                merged.add(
                    makeLocation(sorted, l, r)
                )

                val newTexts = merged.mapNotNull { location ->
                    getTextFromLocation(location, project)
                }
                newTexts
            }
    }

    /**
     * Merged spans keep the file path, line, column and mode of the group's first sorted location;
     * only the offsets change.
     */
    private fun makeLocation(sorted: List<Location>, l: Int, r: Int) =
        Location(sorted[0].filePath, l, r, sorted[0].line, sorted[0].col, sorted[0].mode)
}
