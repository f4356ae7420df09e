/*
 * Reports (occurrence, variable) pairs where a loop's condition variable is never updated.
 * HasReferences first spreads, along jumps, the statements reached after the variable's address
 * was taken. LoopExit pairs each loop entry with loop nodes that jump to a reachable instruction
 * outside the loop. LoopWithExtraExit keeps the entries of loops with a static condition that also
 * have a post-condition or an exit other than the entry. Closures 2x3 and 2x4 then receive this
 * instance and build LoopConditionUpdated and the output from these temporaries, in that order.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Output relation over (occurrence, variable), assigned by closure 2x4.
 */
val loopConditionNotUpdated: RmlRelation2<O, V> = RmlRelation2<O, V>("LoopConditionNotUpdated")

class LoopConditionsAnalysis : DfaAnalysisSpecification() {
    override val input by Declarations {
        +GlobalInput.nodeJump
        +GlobalInput.contextInfo
        +GlobalInput.write
        +GlobalInput.getVarReferenceExpression

        +GlobalInput.loopConditionVar
        +GlobalInputGlobal.globalVar
        +GlobalInput.loopConditionEntryNode
        +GlobalInput.loopNode
        +GlobalInput.loopWithPostCondition
        +varType
        +unsafeType
        +GlobalInputGlobal.referenceType
        +unreachableNode

        +jump

        +reached
        +alwaysFalseStatement
    }
    override val output by Declarations {
        +loopConditionNotUpdated
    }

    // Pairs (loop entry, loop node leaving the loop).
    internal val LoopExit = RmlRelation2<I, I>("LoopExit")
    internal val LoopConditionUpdated = RmlRelation1<O>("LoopConditionUpdated")
    internal val LoopWithExtraExit = RmlRelation1<I>("LoopWithExtraExit")

    // statement s is reached after the address of v was taken
    internal val HasReferences = RmlRelation2<S, V>("HasReferences")

    override val temp by Declarations {
        +LoopExit
        +LoopConditionUpdated
        +LoopWithExtraExit
        +HasReferences
    }
    override val program by Program {
        // init seeds statements with a reference expression of v; loop adds each jump successor of
        // a statement already holding v, until nothing new appears. Example: address taken at s1,
        // s1 jumps to s2, s2 to s3, giving (s1,v), (s2,v), (s3,v). Nothing removes a pair, so
        // around a loop a pair reaches every following statement.
        incrementalize(HasReferences) {
            init { assign(HasReferences) { s: S, v: V -> GlobalInput.getVarReferenceExpression(s, v, some) } }
            loop { assign(HasReferences) { s: S, v: V -> exist { dv: S -> jump(dv, s) * HasReferences(dv, v) } } }
        }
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
                            not(RmlVariableComparisonExpr(exit.argument, entry.argument, AttributeBinOp.EQ))
                        )
                    ),
                    // Loop condition is static
                    not(GlobalInput.loopConditionVar(exit, some, some))
                )
            }
        }

        assign(LoopConditionUpdated, LoopConditionsAnalysisProgramClosure2x3(this@LoopConditionsAnalysis))
        assign(loopConditionNotUpdated, LoopConditionsAnalysisProgramClosure2x4(this@LoopConditionsAnalysis))
    }
}
