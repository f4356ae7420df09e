package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

import kotlin.jvm.functions.Function3

internal class LoopConditionsAnalysisProgramClosure2x4(private val analysis: LoopConditionsAnalysis) :
	Function3<ExpressionBuilder, O, V,
			RmlRelationExpression> {
	override operator fun invoke(builder: ExpressionBuilder, o: O, v: V): RmlRelationExpression {
		return with(builder) {
			exist { i: I, s: S ->
				((((GlobalInput.loopConditionVar(i, v, o)) * (!analysis.LoopConditionUpdated(o))) * (!alwaysFalseStatement(o))) * (GlobalInput.contextInfo(i, s)) * (reached(s, some)))
			}
		}
	}
}
