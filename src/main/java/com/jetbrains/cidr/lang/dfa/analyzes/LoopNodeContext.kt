package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Relates a loop entry in statement2 to an instruction of that loop in statement1. The constructor
 * takes statement2 before statement1, and callers must keep that order.
 */
class LoopNodeContext(
    private val assign: ExpressionBuilder,
    private val statement2: S,
    private val statement1: S
) : (I, I) -> RmlRelationExpression {
    override operator fun invoke(entry: I, instruction: I) = with(assign) {
        // loopNode(entry, instruction) & contextInfo(entry, statement2)
        // & contextInfo(instruction, statement1)
        GlobalInput.loopNode(
            entry, instruction
        ) * GlobalInput.contextInfo(
            entry, statement2
        ) * GlobalInput.contextInfo(
            instruction, statement1
        )
    }
}
