package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class LoopNodeContext(
    private val assign: ExpressionBuilder,
    private val statement2: S,
    private val statement1: S
) : (I, I) -> RmlRelationExpression {
    override operator fun invoke(entry: I, instruction: I) = with(assign) {
        // loopNode(entry, instruction) & contextInfo(entry, statement2)
        // & contextInfo(instruction, statement1)
        assign(
            GlobalInput.loopNode, entry, instruction
        ) * assign(
            GlobalInput.contextInfo, entry, statement2
        ) * assign(
            GlobalInput.contextInfo, instruction, statement1
        )
    }
}
