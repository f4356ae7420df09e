package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Values written to a variable at a reached statement that are never read where the write still reaches.
internal class UnusedAnalysisProgramClosure2x2(private val analysis: UnusedAnalysis) : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, o: O): RmlRelationExpression = with(builder) {
        exist { s1: S, v: V ->
            invoke(reached, s1, some) *
                    invoke(GlobalInput.write, s1, v, o, some) *
                    not(invoke(GlobalInput.getReferenceExpression, some, v)) *
                    not(invoke(GlobalInput.implicitRead, v)) *
                    not(invoke(GlobalInput.referenceTypeVariable, v)) *
                    not(
                        invoke(GlobalInput.constVariable, v) * invoke(
                            GlobalInput.declRefExpr,
                            v
                        )
                    ) * (not(exist { s2: S ->
                invoke(analysis.WriteReachable, s2, v, o) *
                        invoke(GlobalInput.read, s2, v, some)
            }))
        }
    }
}
