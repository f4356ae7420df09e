package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/** {o} = @ i_1, i_2, $ {
 *  !no_return_function($) & statement_range($, i_2, o) & loop_node(i_1, i_2) & endless_loop_entry(i_1)
 * }
 */
internal class EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x6(private val analysis: EndlessLoopAndUnreachableNodesAnalysis) :
    (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        input: O
    ): RmlRelationExpression {
        return builder.run {
            exist { first: I, second: I, third: M ->
                !GlobalInput.noReturnFunction(third) * GlobalInput.statementRange(third, second, input) * GlobalInput.loopNode(
                    first,
                    second
                ) * analysis.EndlessLoopEntry(first)
            }
        }
    }
}
