/*
 * Builds the condition on method m and value c from three parts joined with *: m has at least one
 * reached start statement; every reached start statement, with any o, has o pointing only to c
 * under callPT; and m has a function statement returning a variable, a call or a condition, or a
 * constant when another statement of m also returns a constant. The object holds no state and is
 * used as a Function3 value.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisProgramClosure2x27 : Function3<ExpressionBuilder, M, C, RmlRelationExpression> {

    override fun invoke(assign: ExpressionBuilder, m: M, c: C): RmlRelationExpression = with(assign) {

        ((exist { s: S, k: K ->
            startStmt2(m, some, s, k) * reached(s, k)
        } * forAll { s: S, k: K, o: O ->

            (
                    (
                            startStmt2(m, o, s, k) * reached(s, k)
                            ).implies(
                            // o points to c and to no other c2
                            (callPT(o, c) *
                                    forAll { c2: C -> callPT(o, c2).implies(RmlVariableComparisonExpr(c.argument, c2.argument, RmlVariableComparisonExpr.AttributeBinOp.EQ)) })
                            )
                    )}) *

                exist { s: S, o: O ->
                    functionStatement(m, o, s) *
                            (GlobalInput.returnVarStmt(s, some, some) +
                                    GlobalInput.returnCallStmt(s, some) +
                                    GlobalInput.returnConditionStmt(s, some) +
                                    (GlobalInput.returnConstStmt(s, some)
                                            // another statement s1 of the same function that also returns a constant
                                            * (exist { s1: S ->
                                        not(RmlVariableComparisonExpr(s.argument, s1.argument, RmlVariableComparisonExpr.AttributeBinOp.EQ)) *
                                                (functionStatement(m, o, s1) *
                                                        GlobalInput.returnConstStmt(s1, some))
                                    }))


                                    )
                }

        )

    }
}
