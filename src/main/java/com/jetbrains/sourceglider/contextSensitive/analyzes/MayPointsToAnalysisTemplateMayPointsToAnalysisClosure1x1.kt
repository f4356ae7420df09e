/*
 * Builds the body of one pass of a fixed-point loop over points-to relations by appending
 * statements to a StatementBlockBuilder in a fixed order. Because the class is itself a function
 * of the builder, an instance can be passed wherever a loop body is expected, and each invoke
 * appends the same statement sequence. Most right-hand sides are separate closure objects; only
 * three rules are written inline as formulas built with *, + and exist. globalMode is handed to
 * the call points-to step and also gates two conditional sections, while valueUsed feeds only the
 * first incremental step.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlBooleanVar
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstTrue
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

// Body of one iteration of the may-points-to loop; prints a dot each time it runs.
internal class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1(
    private val globalMode: RmlBooleanVar,
    private val valueUsed: RmlRelation3<S, S, V>
) : (StatementBlockBuilder) -> Unit {
    /**
     * Statement order matters: a relation read before the statement that writes it in this body
     * sees the contents from the previous pass, as fieldsPT and cumulativeReached do when read at
     * the incomingPTAll rule below.
     */
    override fun invoke(loop: StatementBlockBuilder) {
        loop.assign(callPT, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x1(globalMode))
        loop.unite(cumulativeCallPT, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x2)
        loop.assign(reachedPrev, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x3)
        loop.unite(comparisonWithConstNode, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x4)
        loop.unite(comparisonWithConstNodeFilter, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x5)
        loop.unite(comparisonWithConstNodeFilterCumulative, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x6)

        // This is the only use of valueUsed; later steps add to outgoingPTAll at three further
        // unions.
        loop.incrementalize(
            arrayOf<RmlRelation>(outgoingPTAll),
            MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x7(valueUsed)
        )
        loop.If(globalMode) {
            unite(incomingPTAll, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x8x1)
            // Adds (s, k, v, c) when some object o has startStmt2(some, o, s, k) and the closure
            // condition holds for v, o and c; this@unite hands the closure the enclosing unite
            // scope.
            unite(incomingPTAll) { s: S, k: K, v: V, c: C ->
                exist { o: O ->
                    startStmt2(some, o, s, k) *
                        exist(MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x8x2x1x1(this@unite, v, o, c))
                }
            }
            // Two alternatives: a reached statement whose object o has uncontrolled field v
            // pointing to c, or any global statement, where ConstTrue(k) admits every context.
            unite(incomingPTAll) { s: S, k: K, v: V, c: C ->
                (cumulativeReached(s, k) * exist { o: O ->
                    uncontrolledFields(o, v) * startStmt2(some, o, s, k) * fieldsPT(v, c)
                }) + (GlobalInput.globalStmt(s) * ConstTrue(k) * fieldsPT(v, c))
            }
        }
        // Keeps only (v, c): m, o, s and k are bound by exist, so a private field's targets at any
        // function exit under any context are merged together.
        loop.unite(fieldsPT) { v: V, c: C ->
            exist { m: M, o: O, s: S, k: K ->
                uncontrolledFields(o, v) * functionStatementWithContext(m, o, s, k) *
                    GlobalInput.exitStmt(m, s) * outgoingPTAll(s, k, v, c) * GlobalInput.privateField(v)
            }
        }
        loop.If(globalMode, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x10)
        loop.unite(outgoingPTAll, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x11)
        loop.unite(cumulativePT, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x12)
        loop.assign(mayAliased, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x13)
        loop.assign(mayNotAliased, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x14)
        loop.incrementalize(
            arrayOf<RmlRelation>(reached),
            MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x15
        )
        // reached is incrementalized a second time, this time together with the five condition
        // relations.
        loop.incrementalize(
            arrayOf<RmlRelation>(
                reached,
                conditionHolds,
                constConditionHolds,
                varConditionHolds,
                callConditionHolds,
                comparisonConditionHolds
            ), MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16
        )
        // Placed after both reached steps, so the cumulative copy includes this pass's newly
        // reached statements.
        loop.unite(cumulativeReached, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x17)
        loop.unite(outgoingPTAll, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x18)
        loop.unite(outgoingPTAll, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x19)
        loop.unite(cumulativePT, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x20)
        loop.unite(incomingPTAllCumulative, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x21)
        loop.print(".")
    }

}
