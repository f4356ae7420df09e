package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

class DanglingPointersAnalysisProgramClosure2x2(private val analysis: DanglingPointersAnalysis) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalizeBuilder: IncrementalizeBuilder) {
        incrementalizeBuilder.init(DanglingPointersAnalysisProgramClosure2x2x1(analysis))
        incrementalizeBuilder.loop {
            // Deleted memory is carried over a global jump unless it is allocated again
            assign(analysis.DeletedMemory) { s2, o, c ->
                times(
                    times(
                        times(reached(s2, o), not(assignmentFromAlloc(s2, some, some, c))),
                        not(exist(DanglingPointersAnalysisProgramClosure2x2x2x1x1(this, s2, c, analysis)))
                    ),
                    exist { s1: S, i1: K ->
                        analysis.DeletedMemory(s1, i1, c) * globalJump(s1, i1, s2, o)
                    }
                )
            }

            // A deleted pointer is carried over a jump unless it is assigned or referenced
            assign(analysis.DeletedPointer) { s2, ptr, deleted ->
                times(
                    times(
                        times(reached(s2, ptr), not(assigned(s2, deleted))),
                        not(GlobalInput.getReferenceExpression(s2, deleted))
                    ),
                    exist { s1: S ->
                        analysis.DeletedPointer(s1, ptr, deleted) * jump(s1, s2)
                    }
                )
            }
        }
    }
}
