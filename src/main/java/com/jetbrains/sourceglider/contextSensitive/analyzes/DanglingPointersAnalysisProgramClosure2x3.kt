package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class DanglingPointersAnalysisProgramClosure2x3(private val analysis: DanglingPointersAnalysis) : (ExpressionBuilder, O, V) -> RmlRelationExpression {
    override fun invoke(expressionBuilder: ExpressionBuilder, h: O, v: V): RmlRelationExpression =
        with(expressionBuilder) {
            exist { s: S, ptr: K ->
                GlobalInput.read(s, v, h) * not(GlobalInput.readMember(s, v, h)) * (analysis.DeletedPointer(s, ptr, v) + (not(incomingPTAll(s, ptr, v, const<C>("unknown const"))) * (exist { deleted: C ->
                    (not(deleted equals const<C>("0"))) * incomingPTAll(s, ptr, v, deleted) * analysis.DeletedMemory(s, ptr, deleted)
                }))
                        )
            }
        }
}
