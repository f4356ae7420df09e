/*
 * Builds the backward closure of valueUsed over pairs of statement s and variable v, seeded by
 * MayPointsToAnalysisProgramClosure2x18x1 and then extended inside a loop. Each pass first
 * rebuilds valueUsed from the jump successors of each statement, then adds facts that cross method
 * boundaries through exit and start statements linked by fieldFlow.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

internal object MayPointsToAnalysisProgramClosure2x18 : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalize: IncrementalizeBuilder): Unit =
        with(incrementalize) {
            init(MayPointsToAnalysisProgramClosure2x18x1)

            loop {
                // This replaces the relation instead of adding to it, and the right side reads the
                // previous pass, so an assignment to v at s stops the propagation at s. Example:
                // given jump(s1, s2) and valueUsed(s2, x), with no assigned(s1, x), the pair (s1,
                // x) is added.
                assign(valueUsed) { s, v ->
                    times(
                        not(assigned(s, v)),
                        exist { next: S ->
                            times(jump(s, next), valueUsed(next, v))
                        }
                    )
                }
                // This adds to valueUsed rather than replacing it, so it has to come after the
                // assign above, or the assign would overwrite it in the same pass. The value in
                // valueUsed(next, v) moves back to the exit statement s of m, where fieldFlow
                // relates next, v and m.
                unite(valueUsed) { s, v ->
                    exist { m: M, next: S ->
                        times(
                            times(
                                GlobalInput.exitStmt(m, s),
                                fieldFlow(next, v, m, some)
                            ),
                            valueUsed(next, v)
                        )
                    }
                }
                // This is the reverse crossing: s has a fieldFlow for v into m, so a use at m's
                // start statement next flows back to s.
                unite(valueUsed) { s, v ->
                    exist { m: M, next: S ->
                        times(
                            times(
                                fieldFlow(s, v, m, some),
                                startStmt2(m, some, next, some)
                            ),
                            valueUsed(next, v)
                        )
                    }
                }
            }
        }

}
