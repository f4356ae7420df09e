/*
 * Widens four relations in a statement block with unite steps, each built from global input facts:
 * record instances, memory allocations tied to the current function, malloc calls, and
 * incomingHeapPT at start statements.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Any
import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object FieldsAnalysisInitClosure2 : (StatementBlockBuilder) -> Unit {
    override fun invoke(builder: StatementBlockBuilder) {
        builder.unite(recordInstance) { c, r ->
            GlobalInput.newRecordInstanceCreation(some, c, r)
        }

        builder.unite(allMemoryAllocations) { c, o, m ->
            GlobalInput.memoryAllocation(some, c, o) * GlobalInput.curFunction(m)
        }

        builder.unite(allMallocCalls) { c ->
            GlobalInput.mallocCall(some, c)
        }

        // Two cases are summed per start statement s: constFieldValue(f, c2) with Any(k, c1), or
        // heapPTStart(c1, f, c2) with Any(k), so c1 comes from Any only in the first case.
        builder.unite(incomingHeapPT) { s, k, c1, f, c2 ->
            InputRelations.startStmt(some, s) * ((constFieldValue(f, c2) * Any(k, c1)) + (heapPTStart(c1, f, c2) * Any(k)))
        }
    }
}
