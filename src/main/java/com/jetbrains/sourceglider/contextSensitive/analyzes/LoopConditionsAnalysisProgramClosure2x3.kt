package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

import kotlin.jvm.functions.Function2

internal class LoopConditionsAnalysisProgramClosure2x3(private val analysis: LoopConditionsAnalysis) :
	Function2<ExpressionBuilder, O,
			RmlRelationExpression> {
	override operator fun invoke(builder: ExpressionBuilder, o: O): RmlRelationExpression {
		return with(builder) {
			exist { v: V, i1: I ->
				((GlobalInput.loopConditionVar(i1, v, o)) * ((GlobalInput.loopConditionGlobalVar(i1)) + (complexVariable(v)) + (exist { i2: I, entry: I ->
					((GlobalInput.loopConditionEntryNode(entry, i1)) * ((analysis.LoopWithExtraExit(entry)) + (!GlobalInput.loopNode(entry, i1)) + ((GlobalInput.loopNode(entry, i2)) * (exist { s2: S ->
						(((GlobalInput.contextInfo(i2, s2)) * (reached(s2, some))) * ((GlobalInput.write(s2, v, some, some)) + (hasReferences(s2, v)) + (GlobalInput.referenceTypeVariable(v))))
					}))))
				})))
			}
		}
	}
}
