package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class DanglingPointersAnalysisProgramClosure2x2(private val analysis: DanglingPointersAnalysis) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalizeBuilder: IncrementalizeBuilder) {
        // The seed facts that the loop below carries over jumps.
        incrementalizeBuilder.init(DanglingPointersAnalysisProgramClosure2x2x1(analysis))
        // Example: released at s1, jumps s1→s2→s3, pointer assigned at s3. The pointer is deleted
        // at s2 but not at s3. Each fact also needs the target reached in the same context.
        incrementalizeBuilder.loop {
            // (Deleted memory is followed by FieldsAnalysis in the deleted-memory field of the heap.)

            // A deleted pointer is carried over a jump unless it is assigned or referenced
            assign(analysis.DeletedPointer) { s2, k, deleted ->
                times(
                    times(
                        times(reached(s2, k), not(assigned(s2, deleted))),
                        not(GlobalInput.getVarReferenceExpression(s2, deleted, some))
                    ),
                    exist { s1: S ->
                        analysis.DeletedPointer(s1, k, deleted) * jump(s1, s2)
                    }
                )
            }
        }
    }
}
