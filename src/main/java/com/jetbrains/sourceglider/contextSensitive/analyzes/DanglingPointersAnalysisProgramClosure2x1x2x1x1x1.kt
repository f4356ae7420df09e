/*
 * Builds, for each inner O, an expression summing assignmentFromCall and returnCallStmt on the
 * captured statement s, multiplied by AllocDerivedFromCall from that O to the captured context c.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class DanglingPointersAnalysisProgramClosure2x1x2x1x1x1(private val expr: ExpressionBuilder, private val s: S, private val analysis: DanglingPointersAnalysis, private val c: C) : (O)->RmlRelationExpression {
    override fun invoke(oInner: O): RmlRelationExpression {
        // with(expr) brings some, + and * into scope, and reading AllocDerivedFromCall here uses
        // the relation that the other closure assigns.
        return with(expr) {
            (
                    GlobalInput.assignmentFromCall(s, some, oInner) +
                            GlobalInput.returnCallStmt(s, oInner)
                    ) * analysis.AllocDerivedFromCall(oInner, c)
        }
    }
}
