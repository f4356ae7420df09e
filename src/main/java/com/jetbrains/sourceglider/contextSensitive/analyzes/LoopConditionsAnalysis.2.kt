package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2

class LoopConditionsAnalysis : DfaAnalysisSpecification() {
    override val input by Declarations {
        +GlobalInput.nodeJump
        +GlobalInput.contextInfo
        +GlobalInput.write

        +GlobalInput.loopConditionVar
        +GlobalInput.loopConditionGlobalVar
        +GlobalInput.loopConditionEntryNode
        +GlobalInput.loopNode
        +GlobalInput.loopWithPostCondition
        +complexVariable
        +GlobalInput.referenceTypeVariable
        +unreachableNode


        +hasReferences

        +reached
        +alwaysFalseStatement
    }
    override val output by Declarations {
        +LoopConditionNotUpdated
    }

    internal val LoopExit = RmlRelation2<I, I>("LoopExit")
    internal val LoopConditionUpdated = RmlRelation1<O>("LoopConditionUpdated")
    internal val LoopWithExtraExit = RmlRelation1<I>("LoopWithExtraExit")

    override val temp by Declarations {
        +LoopExit
        +LoopConditionUpdated
        +LoopWithExtraExit
    }
    override val program by Program {
        // Loop node that jumps to a reachable node outside the loop
        assign(LoopExit) { entry, exit ->
            times(
                GlobalInput.loopNode(entry, exit),
                exist { i: I ->
                    times (
                        times (
                            GlobalInput.nodeJump(exit, i),
                            not(unreachableNode(i))
                        ),
                        not(GlobalInput.loopNode(entry, i))
                    )
                }
            )
        }
        // Exist exit from the loop, which is
        //    1. postCondition
        //    or
        //    2. exit to other when we don't know how postCondition changed
        assign(LoopWithExtraExit) { entry ->
            exist { exit: I ->
                times(
                    times (
                        LoopExit(entry, exit),
                        plus(
                            exist { i: I ->
                                times (
                                    GlobalInput.loopNode(entry, i),
                                    GlobalInput.loopWithPostCondition(i),
                                )
                            },
                            not(RmlVariableComparisonExpr(exit.argument, entry.argument, RmlVariableComparisonExpr.AttributeBinOp.EQ))
                        )
                    ),
                    // Loop condition is static
                    not(GlobalInput.loopConditionVar(exit, some, some))
                )
            }
        }

        assign(LoopConditionUpdated, LoopConditionsAnalysisProgramClosure2x3(this@LoopConditionsAnalysis))
        assign(LoopConditionNotUpdated, LoopConditionsAnalysisProgramClosure2x4(this@LoopConditionsAnalysis))
    }
}
