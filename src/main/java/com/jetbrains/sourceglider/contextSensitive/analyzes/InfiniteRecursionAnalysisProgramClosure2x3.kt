package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class InfiniteRecursionAnalysisProgramClosure2x3(
    private val analysis: InfiniteRecursionAnalysis,
) : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        o: O,
    ) = builder.run {
        exist { m: M ->
            times(
                exist { i1: I ->
                    times(
                        invoke(GlobalInput.StartNode, m, i1),
                        not(invoke(analysis.TerminatingStatement, m, i1))
                    )
                },
                exist { i2: I ->
                    times(
                        invoke(analysis.Recursion, m, i2),
                        invoke(GlobalInput.StatementRange, m, i2, o)
                    )
                },
            )
        }
    }
}
