/*
 * Defines how analysis.ReadValueUsed is computed incrementally: an init step gives its first value
 * from the read-value relations, and a loop step spreads it from a jump target to its source.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

internal class ReadValueAnalysisProgramClosure2x3(
	private val analysis: ReadValueAnalysis) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalizeBuilder: IncrementalizeBuilder) {
        // A starting pair (s, v) must not be in valueUsed, and it must appear in IncomingReadValue
        // or OutgoingReadValue with some as the third argument.
        incrementalizeBuilder.init {
            assign(analysis.ReadValueUsed) { s: S, v: V ->
                times(not(invoke(valueUsed, s, v)), plus(invoke(analysis.IncomingReadValue, s, v, some), invoke(analysis.OutgoingReadValue, s, v, some)))
            }
        }
        incrementalizeBuilder.loop {
            // The loop reads ReadValueUsed at next, where jump(s, next) holds, and adds it to s.
            // Any s where v is in valueUsed or assigned is left out, which stops the spreading
            // there.
            assign(analysis.ReadValueUsed) { s: S, v: V ->
                times(times(not(invoke(valueUsed, s, v)), not(invoke(assigned, s, v))), exist { next: S ->
                    times(invoke(jump, s, next), invoke(analysis.ReadValueUsed, next, v))
                })
            }
        }
    }
}
