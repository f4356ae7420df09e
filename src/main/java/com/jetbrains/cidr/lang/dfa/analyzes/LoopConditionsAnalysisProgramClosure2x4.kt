/*
 * Builds, for o and v, a relation that holds when v is read in o's loop condition, o is neither
 * marked by LoopConditionUpdated nor an always-false statement, and the condition node's context
 * is reached.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class LoopConditionsAnalysisProgramClosure2x4(private val analysis: LoopConditionsAnalysis) :
	Function3<ExpressionBuilder, O, V,
			RmlRelationExpression> {
	override operator fun invoke(builder: ExpressionBuilder, o: O, v: V): RmlRelationExpression {
		return with(builder) {
			// i is the condition node and s a statement from its context info, so reached(s) ties
			// the result to a statement the reachability analysis marks as reached.
			exist { i: I, s: S ->
				((((GlobalInput.loopConditionVar(i, v, o)) * (!analysis.LoopConditionUpdated(o))) * (!alwaysFalseStatement(o))) * (GlobalInput.contextInfo(i, s)) * (reached(s, some)))
			}
		}
	}
}
