/*
 * Builds the relation expression for the RML rule in the doc comment: the statements o covered by
 * an unreachable node of the current function, when that function is not in
 * function_calls_unreachable.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

@Suppress("unused")
/** {o} = @ m, i {
 *  cur_function(m) & statement_range(i, o) & unreachable_node(i) & !function_calls_unreachable(m)
 * }
 */
internal object EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x3 : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        input: O
    ): RmlRelationExpression {
        return builder.run {
            // exist binds m and i, so o is kept when any single pair meets all four conjuncts
            // joined by *.
            exist { first: M, second: I ->
                GlobalInput.curFunction(first) * GlobalInput.statementRange(second, input) * unreachableNode(second) * !functionCallsUnreachable(first)
            }
        }
    }
}
