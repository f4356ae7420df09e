package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstFalse
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1

@Suppress("LocalVariableName")
class EndlessLoopAndUnreachableNodesAnalysis : DfaAnalysisSpecification() {

    internal val EndlessLoopEntry = RmlRelation1<I>("EndlessLoopEntry")

    internal val GlobalMode = option("GlobalMode", false)

    override val input by Declarations {
        +GlobalInput.startStmt
        +GlobalInput.methodWithCFG
        +GlobalInput.contextInfo
        +GlobalInput.statementRange
        +GlobalInput.callExpression
        +GlobalInput.unreachableCallExpression
        +GlobalInput.loopNode
        +GlobalInput.nodeJump
        +GlobalInput.noReturnFunction
        +reached
    }

    override val output by Declarations {
        +functionCallsUnreachable
        +unreachableNode
        +unreachableRange
        +endlessLoop
    }

    override val temp by Declarations {
        +EndlessLoopEntry
    }

    override val program by Program {
        assign(functionCallsUnreachable) { m: M ->
            `Else`(
                If(GlobalMode) {
                    times(
                        GlobalInput.methodWithCFG(m),
                        forAll { st: S, c: K -> (GlobalInput.startStmt(m, some, st, c)) implies (!reached(st, c)) })
                },
                {
                    ConstFalse(m)
                })
        }
        assign(unreachableNode) { instruction: I ->
                    plus(
                        (!GlobalInput.contextInfo(instruction, some)),
                        forAll { st: S -> (GlobalInput.contextInfo(instruction, st)) implies (!reached(st, some)) })
        }
        assign(unreachableRange, EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x3)
        assign(functionCallsUnreachable, EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x4)
        assign(EndlessLoopEntry, EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x5)
        assign(endlessLoop, EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x6(this@EndlessLoopAndUnreachableNodesAnalysis))
    }
}
