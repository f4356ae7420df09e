package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2

/**
 * Analysis that checks Infinite Recursion.
 */
class InfiniteRecursionAnalysis : DfaAnalysisSpecification() {
    override val input by Declarations {
        +GlobalInput.statementRange
        +GlobalInput.callExpression
        +GlobalInput.contextInfo

        +GlobalInput.exitNode
        +GlobalInput.nodeJump
        +GlobalInput.startNode
    }

    override val output by Declarations {
        +infiniteRecursion
    }

    internal val Recursion = RmlRelation2<M, I>("Recursion")

    internal val TerminatingStatement = RmlRelation2<M, I>("TerminatingStatement")

    override val temp by Declarations {
        +Recursion
        +TerminatingStatement
    }

    override val program by Program {
        // statements of a method that contain a call back into the same method
        assign(Recursion) { m, i ->
            GlobalInput.statementRange(m, i, some) * exist { s: S ->
                GlobalInput.callExpression(s, m, some) * GlobalInput.contextInfo(i, s)
            }
        }

        incrementalize(
            arrayOf<RmlRelation>(TerminatingStatement),
            InfiniteRecursionAnalysisProgramClosure2x2(this@InfiniteRecursionAnalysis)
        )

        assign(infiniteRecursion, InfiniteRecursionAnalysisProgramClosure2x3(this@InfiniteRecursionAnalysis))
    }
}
