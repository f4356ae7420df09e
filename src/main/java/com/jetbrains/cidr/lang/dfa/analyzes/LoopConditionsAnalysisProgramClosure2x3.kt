/*
 * Builds, for a given o, a relation that holds when some variable v read by o's loop condition is
 * hard to track. That is the case when the condition reads a global, v has an unsafe type, or the
 * loop's shape or a reached statement inside it can change v. It relies on LoopWithExtraExit and
 * HasReferences from the held analysis.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class LoopConditionsAnalysisProgramClosure2x3(private val analysis: LoopConditionsAnalysis) :
	Function2<ExpressionBuilder, O,
			RmlRelationExpression> {
	override operator fun invoke(builder: ExpressionBuilder, o: O): RmlRelationExpression {
		return with(builder) {
			// the condition reads a global variable / a complex (unsafe type) variable / a variable of reference type
			val loopConditionGlobalVar = { i: I -> exist { g: V -> GlobalInput.loopConditionVar(i, g, some) * GlobalInputGlobal.globalVar(g, some) } }
			val complexVariable = { v: V -> exist { t: T -> varType(v, t) * unsafeType(t) } }
			val referenceTypeVariable = { v: V -> exist { t: T -> varType(v, t) * GlobalInputGlobal.referenceType(t) } }
			// i1 is the condition node reading v. Its entry node decides the loop cases, and i2
			// ranges over loop nodes whose context holds a reached statement s2 that writes v or
			// references it.
			exist { v: V, i1: I ->
				((GlobalInput.loopConditionVar(i1, v, o)) * ((loopConditionGlobalVar(i1)) + (complexVariable(v)) + (exist { i2: I, entry: I ->
					((GlobalInput.loopConditionEntryNode(entry, i1)) * ((analysis.LoopWithExtraExit(entry)) + (!GlobalInput.loopNode(entry, i1)) + ((GlobalInput.loopNode(entry, i2)) * (exist { s2: S ->
						(((GlobalInput.contextInfo(i2, s2)) * (reached(s2, some))) * ((GlobalInput.write(s2, v, some, some)) + (analysis.HasReferences(s2, v)) + (referenceTypeVariable(v))))
					}))))
				})))
			}
		}
	}
}
