/*
 * Builds the relation holding for the given M when it occupies the middle slot of call_expression
 * or unreachable_call_expression and is also in function_calls_unreachable.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

@Suppress("unused")
/** {$} = {
 *  (call_expression(_, $, _) | unreachable_call_expression(_, $, _)) & function_calls_unreachable($)
 * }
 */
internal object EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x4 : (ExpressionBuilder, M) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, input: M): RmlRelationExpression {
        // Here + stands for the rule's | and * for its &; some fills each _ slot, so input is the
        // only fixed argument.
        return builder.run {
            (callExpression(some, input, some) + GlobalInput.unreachableCallExpression(some, input, some)) * functionCallsUnreachable(input)
        }
    }
}
