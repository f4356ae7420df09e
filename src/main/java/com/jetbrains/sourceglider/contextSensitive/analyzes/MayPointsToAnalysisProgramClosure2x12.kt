/*
 * Computes functionStatementWithContext as a fixed point over function m, object o, statement and
 * context k. The init step seeds it from startStmt2, and the loop keeps extending it along jump
 * edges.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

internal object MayPointsToAnalysisProgramClosure2x12 : (IncrementalizeBuilder) -> Unit {
    override fun invoke(builder: IncrementalizeBuilder) {
        builder.run {
            // Start from the start statements, then follow jumps within the same function and context
            init {
                functionStatementWithContext.assign { m: M, o: O, s: S, k: K ->
                    startStmt2(m, o, s, k)
                }
            }

            loop {
                // Example: startStmt2 gives (m, o, a, k), and jump holds (a, b) and (b, c). One
                // pass adds (m, o, b, k), and a later pass adds (m, o, c, k).
                functionStatementWithContext.assign { m: M, o: O, s2: S, k: K ->
                    exist { s1: S ->
                        jump(s1, s2) * functionStatementWithContext(m, o, s1, k)
                    }
                }
            }
        }
    }
}
