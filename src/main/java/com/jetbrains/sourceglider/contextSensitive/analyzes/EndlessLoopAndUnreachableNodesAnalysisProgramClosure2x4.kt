package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

@Suppress("unused")
/** {$} = {
 *  (call_expression(_, $, _) | unreachable_call_expression(_, $, _)) & function_calls_unreachable($)
 * }
 */
internal object EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x4 : (ExpressionBuilder, M) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, input: M): RmlRelationExpression {
        return builder.run {
            (GlobalInput.callExpression(some, input, some) + GlobalInput.unreachableCallExpression(some, input, some)) * FunctionCallsUnreachable(input)
        }
    }
}
