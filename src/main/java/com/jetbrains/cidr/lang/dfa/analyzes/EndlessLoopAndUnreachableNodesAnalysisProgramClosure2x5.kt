/*
 * Builds the relation of reachable nodes i_1 that own a loop_node set closed under reachable
 * jumps: for each node i_2 in that set, any node_jump target i_3 that is reachable must be in the
 * set too.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/** {i_1} = loop_node(i_1, _) & !unreachable_node(i_1) & @ i_2,i_3 {
 *      loop_node(i_1, i_2) & node_jump(i_2, i_3) & !unreachable_node(i_3) => loop_node(i_1, i_3)
 * }
 */
internal object EndlessLoopAndUnreachableNodesAnalysisProgramClosure2x5 : (ExpressionBuilder, I) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, i: I): RmlRelationExpression {
        return builder.run {
            // implies is an infix call, which binds looser than *, so all three conjuncts form its
            // premise; for example, loop_node(i,a) and node_jump(a,c) with c reachable but no
            // loop_node(i,c) excludes i.
            GlobalInput.loopNode(i, some) * !unreachableNode(i) * forAll { second: I, third: I ->
                GlobalInput.loopNode(i, second) * GlobalInput.nodeJump(
                    second,
                    third
                ) * !unreachableNode(
                    third
                ) implies GlobalInput.loopNode(i, third)
            }
        }
    }
}
