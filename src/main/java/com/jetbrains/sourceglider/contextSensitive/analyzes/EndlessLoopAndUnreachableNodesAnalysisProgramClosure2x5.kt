package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/** {i_1} = loop_node(i_1, _) & !unreachable_node(i_1) & @ i_2,i_3 {
 *      loop_node(i_1, i_2) & node_jump(i_2, i_3) & !unreachable_node(i_3) => loop_node(i_1, i_3)
 * }
 */
internal object EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x5 : (ExpressionBuilder, I) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, i: I): RmlRelationExpression {
        return builder.run {
            GlobalInput.loopNode(i, some) * !UnreachableNode(i) * forAll { second: I, third: I ->
                GlobalInput.loopNode(i, second) * GlobalInput.nodeJump(
                    second,
                    third
                ) * !UnreachableNode(
                    third
                ) implies GlobalInput.loopNode(i, third)
            }
        }
    }
}
