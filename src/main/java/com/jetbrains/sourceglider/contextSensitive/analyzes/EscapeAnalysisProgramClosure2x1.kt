package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

internal class EscapeAnalysisProgramClosure2x1(private val escapeAnalysis: EscapeAnalysis) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalize: IncrementalizeBuilder) {
        incrementalize.loop {

            assign(escapeAnalysis.IncomingEscape) { s: S, v1: V, v2: V, g: B ->
                (
                        reached(s, some)
                                * exist { prev: S ->
                            jump(prev, s) *
                                    escapeAnalysis.CumulativeEscape(prev, v1, v2, g)
                        }
                        )
            }

            assign(escapeAnalysis.OutgoingEscape) { s: S, v1: V, v2: V, g: B ->
                exist { v3: V ->
                    GlobalInput.assignmentFromVar(s, v1, v3) *
                            escapeAnalysis.IncomingEscape(s, v3, v2, g)
                }
            }

            unite(escapeAnalysis.OutgoingEscape) { s: S, v1: V, v2: V, g: B ->
                // v1 and v2 should be equal
                (
                        GlobalInput.arrayTypeVariable(v1)
                                * GlobalInput.declarator(s, v1)
                                * (v1 equals v2)
                                * (g equals const<B>("0"))
                        )
            }

            unite(escapeAnalysis.OutgoingEscape) { s: S, v1: V, v2: V, g: B ->
                (
                        (
                                reached(s, some)
                                        * GlobalInput.assignmentFromLocalReference(s, v1, v2, some, g)
                                )

                                * not(
                                GlobalInput.referenceTypeVariable(v2)
                        )
                        )
            }

            unite(escapeAnalysis.OutgoingEscape) { s: S, v1: V, v2: V, g: B ->
                (escapeAnalysis.IncomingEscape(s, v1, v2, g)
                        * not(
                        assigned(s, v1)
                )
                        )
            }

            unite(escapeAnalysis.CumulativeEscape) { s: S, v1: V, v2: V, g: B ->
                (
                        escapeAnalysis.OutgoingEscape(s, v1, v2, g)
                        )
            }

        }
    }
}
