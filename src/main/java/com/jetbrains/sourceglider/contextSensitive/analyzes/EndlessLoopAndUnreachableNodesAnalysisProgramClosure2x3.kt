package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

@Suppress("unused")
/** {o} = @ m, i {
 *  statement_range(m, i, o) & unreachable_node(i) & !function_calls_unreachable(m)
 * }
 */
internal object EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x3 : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        input: O
    ): RmlRelationExpression {
        return builder.run {
            exist { first: M, second: I ->
                GlobalInput.statementRange(first, second, input) * UnreachableNode(second) * !FunctionCallsUnreachable(first)
            }
        }
    }
}
