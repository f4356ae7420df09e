package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// (function where the memory leaks, function that allocated it, context, where it leaks, allocation): the memory of the
// allocation is still allocated when the function returns and nothing that outlives the function refers to it.
// A summary, combining the leaks found in the current function with those of its callees; read by
// ParametersSubstitutorAnalysis (memoryLeak, leakedMemoryAllocation).
val memoryLeakCombined = RmlRelation5<M, M, K, O, O>("MemoryLeakCombined")

/**
 * Finds the memory allocated in the current function or in its callees that is lost when the current function returns.
 */
class MemoryLeakAnalysis : DfaAnalysisSpecification() {
    override val input by Declarations {
        +GlobalInput.curFunction
        +GlobalInputGlobal.globalVar
        +GlobalInputGlobal.placeholderValue
        +GlobalInputGlobal.memoryDeletedField
        +returnStmt
        +reached
        +incomingPT
        +incomingHeapPT
        +allMemoryAllocations
        +functionResultPT
        +leakedConst
    }

    override val summary by Declarations {
        +memoryLeakCombined
    }

    // (return statement, context, memory): something that outlives the function may refer to the memory after the statement
    internal val ReachableAfterReturn = RmlRelation3<S, K, C>("ReachableAfterReturn")

    // Used only inside this program and never exposed as output.
    override val temp by Declarations {
        +ReachableAfterReturn
    }

    override val program by Program {
        // memoryLeakCombined below negates this relation, so it has to be assigned first. The
        // relation is computed per return statement and context, not per function.
        assign(ReachableAfterReturn) { s: S, k: K, alloc: C ->
            returnStmt(s, some) * reached(s, k) * (
                // returned
                exist { m: M -> GlobalInput.curFunction(m) * functionResultPT(m, k, alloc) } +
                    // held by a global variable
                    exist { g: V -> GlobalInputGlobal.globalVar(g, some) * incomingPT(s, k, g, alloc) } +
                    // stored into other memory (the caller's, or memory that may itself be reachable)
                    exist { c: C, f: F -> !(c equals alloc) * incomingHeapPT(s, k, c, f, alloc) } +
                    // given to code the analysis does not see
                    leakedConst(alloc))
        }

        // mLeak is always the current function. mAlloc may be a callee, as allMemoryAllocations
        // reports it. The release check is made at the return statement, in the same context k in
        // which that statement is reached.
        assign(memoryLeakCombined) { mLeak: M, mAlloc: M, k: K, oLeak: O, oAlloc: O ->
            GlobalInput.curFunction(mLeak) * exist { s: S, alloc: C, f: F ->
                returnStmt(s, oLeak) * reached(s, k) *
                    allMemoryAllocations(alloc, oAlloc, mAlloc) *
                    // allocated on the way to the statement ("0") and surely not released since ("1")
                    GlobalInputGlobal.memoryDeletedField(f) *
                    incomingHeapPT(s, k, alloc, f, const<C>("0")) *
                    !incomingHeapPT(s, k, alloc, f, const<C>("1")) *
                    !ReachableAfterReturn(s, k, alloc)
            }
        }
    }
}
