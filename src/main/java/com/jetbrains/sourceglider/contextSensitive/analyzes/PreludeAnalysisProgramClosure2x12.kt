/*
 * Builds a relation over statement s, variable v and constant c that covers both constant
 * assignments and global constants.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

object PreludeAnalysisProgramClosure2x12 : (ExpressionBuilder, S, V, C) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, v: V, c: C): RmlRelationExpression {
        return builder.run {
            // The second arm pairs every statement in startStmt's third column with every
            // globalConstant row. The two factors share no variable except through the result
            // columns, so each such statement gets every global binding.
            GlobalInput.assignmentFromConstant(s, v, c) +
                    (GlobalInput.startStmt(some, some, s, some) * GlobalInput.globalConstant(v, c))
        }
    }
}
