/*
 * Maps an object o to a relation expression requiring that s2 assigns o from a call, that callPT
 * relates o to c, and that AllocDerivedFromCall already holds for (o, c).
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class DanglingPointersAnalysisProgramClosure2x2x2x1x1(
    private val builder: ExpressionBuilder,
    private val s2: S,
    private val c: C,
    private val analysis: DanglingPointersAnalysis
) : (O) -> RmlRelationExpression {

    /**
     * s2 and c are fixed at construction while o varies per invocation.
     */
    override fun invoke(o: O): RmlRelationExpression = with(builder) {
        GlobalInput.assignmentFromCall(s2, some, o) *
                callPT(o, c) *
                analysis.AllocDerivedFromCall(o, c)
    }
}
