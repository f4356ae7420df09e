package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

// Incremental computation of WriteReachable: an init block followed by a loop of assign/unite steps.
internal class UnusedAnalysisProgramClosure2x1(
    private val analysis: UnusedAnalysis
) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalize: IncrementalizeBuilder) {
        with(incrementalize) {
            init(UnusedAnalysisProgramClosure2x1x1(analysis))
            loop {
                assign(analysis.WriteReachable, UnusedAnalysisProgramClosure2x1x2x1(analysis))

                unite(analysis.WriteReachable, operation = { s2: S, v: V, o: O ->
                    exist(UnusedAnalysisProgramClosure2x1x2x2x1(this, v, analysis, o, s2))
                })

                // Private fields stay reachable from exit statements of externally called functions
                // into the start statements of external calls.
                unite(analysis.WriteReachable, operation = { s2: S, v: V, o: O ->
                    invoke(GlobalInput.privateField, v) * exist { m: M, s1: S, o1: O ->
                        invoke(GlobalInput.exitStmt, m, s1) *
                                invoke(analysis.WriteReachable, s1, v, o) * invoke(
                            functionStatement,
                            m,
                            o1,
                            s1
                        ) * invoke(GlobalInput.externalCall, o1)
                    } * exist { o: O ->
                        invoke(
                            GlobalInput.startStmt,
                            some,
                            o,
                            s2,
                            some
                        ) * invoke(GlobalInput.externalCall, o)
                    }
                })
                // Drop statements that overwrite the variable.
                assign(analysis.WriteReachable, operation = { s2: S, v: V, o: O ->
                    invoke(analysis.WriteReachable, s2, v, o) * not(
                        invoke(
                            GlobalInput.write,
                            s2,
                            v,
                            some,
                            some
                        )
                    )
                })
            }
        }
    }
}
