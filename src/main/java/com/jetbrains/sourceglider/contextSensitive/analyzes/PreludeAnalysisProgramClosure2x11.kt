/*
 * Defines how assignedRecursive is computed incrementally. An init block seeds it from assigned,
 * and a loop block adds pairs reached through field flow into another function's statements. The
 * loop rule reads assignedRecursive itself, so the rows it derives depend on what earlier steps
 * produced.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

object PreludeAnalysisProgramClosure2x11 : (IncrementalizeBuilder) -> Unit {
    override fun invoke(self: IncrementalizeBuilder): Unit {
        with(self) {
            init {
                // Every (s, v) pair in assigned is a base row, giving the loop its starting facts.
                assign(assignedRecursive) { s: S, v: V ->
                    assigned(s, v)
                }
            }
            // propagate through field flow into the statements of the reached function
            loop {
                assign(assignedRecursive) { s: S, v: V ->
                    exist { o: O, s2: S ->
                        fieldFlow(s, v, some, o) *
                                functionStatement(some, o, s2) *
                                assignedRecursive(s2, v)
                    }
                }
            }
        }

    }
}
