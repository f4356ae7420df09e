/*
 * Builds the relation of statements o in the statement range of some node i_2 that belongs to loop
 * i_1, where i_1 is an endless loop entry and the current function $ is not a no-return function.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/** {o} = @ i_1, i_2, $ {
 *  cur_function($) & !no_return_function($) & statement_range(i_2, o) & loop_node(i_1, i_2) & endless_loop_entry(i_1)
 * }
 */
internal class EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x6(private val analysis: EndlessLoopAndUnreachableNodesAnalysis) :
    (ExpressionBuilder, O) -> RmlRelationExpression {
    /**
     * EndlessLoopEntry comes from the analysis given to the constructor, so the result depends on
     * that instance's relation.
     */
    override fun invoke(
        builder: ExpressionBuilder,
        input: O
    ): RmlRelationExpression {
        return builder.run {
            // first, second and third play i_1, i_2 and $; o is kept when any such triple meets
            // all five conjuncts.
            exist { first: I, second: I, third: M ->
                GlobalInput.curFunction(third) * !GlobalInput.noReturnFunction(third) * GlobalInput.statementRange(second, input) * GlobalInput.loopNode(
                    first,
                    second
                ) * analysis.EndlessLoopEntry(first)
            }
        }
    }
}
