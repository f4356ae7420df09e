/*
 * Finds methods whose statements cannot reach an exit without passing through a call back into the
 * same method. The program first fills Recursion, then grows TerminatingStatement from each
 * method's exit nodes backward over jumps, and only then assigns infiniteRecursion.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Analysis that checks Infinite Recursion.
 */
class InfiniteRecursionAnalysis : DfaAnalysisSpecification() {
    override val input by Declarations {
        +GlobalInput.curFunction
        +GlobalInput.statementRange
        +callExpression
        +GlobalInput.contextInfo

        +GlobalInput.exitNode
        +GlobalInput.nodeJump
        +GlobalInput.startNode
    }

    override val output by Declarations {
        +infiniteRecursion
    }

    /**
     * Pairs a method with each statement whose context holds a call to that same method; it is
     * filled before TerminatingStatement, which skips these statements.
     */
    internal val Recursion = RmlRelation2<M, I>("Recursion")

    internal val TerminatingStatement = RmlRelation2<M, I>("TerminatingStatement")

    override val temp by Declarations {
        +Recursion
        +TerminatingStatement
    }

    override val program by Program {
        // statements of a method that contain a call back into the same method
        assign(Recursion) { m, i ->
            GlobalInput.curFunction(m) * GlobalInput.statementRange(i, some) * exist { s: S ->
                callExpression(s, m, some) * GlobalInput.contextInfo(i, s)
            }
        }

        // For example, if statement 3 jumps to exit node 5 and is not in Recursion, then 3
        // terminates, and so does any non-recursive statement that jumps to 3.
        incrementalize(
            *arrayOf<RmlRelation>(TerminatingStatement),
            builder = InfiniteRecursionAnalysisProgramClosure2x2(this@InfiniteRecursionAnalysis)
        )

        // Assigned last, after both temp relations have been computed.
        assign(infiniteRecursion, InfiniteRecursionAnalysisProgramClosure2x3(this@InfiniteRecursionAnalysis))
    }
}
