/*
 * Computes which functions, instructions and ranges can never run and which loops never end, and
 * publishes them as four output relations. The program first derives functionCallsUnreachable and
 * unreachableNode from the reached relation over start statements and context info. It then hands
 * the rest to closure objects in a fixed order: unreachable ranges, a second assignment of
 * functionCallsUnreachable, the temporary EndlessLoopEntry, and finally endlessLoop. Closure 2x6
 * receives the analysis instance, through which it can reach the temporary relation and the
 * GlobalMode flag.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBooleanVar
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Any
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import kotlin.reflect.full.createInstance

/**
 * The domain type name comes from a fresh instance made by reflection, so M must have a
 * constructor that needs no arguments, or createInstance throws when the file is loaded.
 */
val functionCallsUnreachable = RmlRelation1<M>("FunctionCallsUnreachable", listOf(M::class.createInstance().domainTypeName))

val unreachableNode = RmlRelation1<I>("UnreachableNode", listOf(I::class.createInstance().domainTypeName))

val unreachableRange = RmlRelation1<O>("UnreachableRange", listOf(O::class.createInstance().domainTypeName))

val endlessLoop = RmlRelation1<O>("EndlessLoop", listOf(O::class.createInstance().domainTypeName))

@Suppress("LocalVariableName")
class EndlessLoopAndUnreachableNodesAnalysis : DfaAnalysisSpecification() {

    // Temporary relation over instructions, filled by closure 2x5 before endlessLoop is assigned.
    internal val EndlessLoopEntry = RmlRelation1<I>("EndlessLoopEntry")

    // engine option (RMLOptions "GlobalMode"): the whole program is analysed at once
    internal val GlobalMode = RmlBooleanVar("GlobalMode")

    override val input by Declarations {
        +InputRelations.startStmt
        +GlobalInput.startNode
        +GlobalInput.curFunction
        +GlobalInput.contextInfo
        +GlobalInput.statementRange
        +callExpression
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
        // The Else/If pair chooses the body by GlobalMode: the forAll test runs only in global
        // mode, otherwise the relation is set to !Any(m).
        assign(functionCallsUnreachable) { m: M ->
            Else(
                If(GlobalMode) {
                    // Both parts must hold: m has some start node, and each start statement of m
                    // is unreached in every context. With no start statements the forAll holds
                    // vacuously. Example: two start statements, both unreached everywhere, mark m;
                    // one of them reached in one context leaves m out.
                    times(
                        GlobalInput.startNode(m, some),
                        forAll { st: S, c: K -> (InputRelations.startStmt(m, st)) implies (!reached(st, c)) })
                },
                {
                    !Any(m)
                })
        }
        // plus joins two cases: an instruction with no context info at all, or one whose every
        // context-info statement is reached in no context.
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
