/*
 * Relates v and c through some statement s, with two alternatives joined by `+`. In the first, s
 * assigns the constant c to v, or s assigns v from an expression or invalidates v (both paired
 * with any c in possibleValues), and ValueUsedNext holds for s and v. In the second, s is the
 * startStmt of the current function m, dependentVar links m and v to an n whose placeholderValue
 * is c, and valueUsed holds for s and v.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.valueUsed
import com.intellij.rml.dfa.api.rml.analyses.varInvalidation
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class MustPointsToAnalysisProgramClosure2x2(private val analysis: MustPointsToAnalysis) : Function3<ExpressionBuilder, V, C, RmlRelationExpression> {

  override fun invoke(assign: ExpressionBuilder, v: V, c: C): RmlRelationExpression {
    return with(assign) {
      // s is bound only inside exist, so the result ranges over v and c alone.
      exist { s: S ->
        ((InputRelations.assignmentFromConstant(s, v, c) + (InputRelations.assignmentFromExpression(s, v) * possibleValues(c)) + (varInvalidation(s, v) * possibleValues(c))) * analysis.ValueUsedNext(s, v)) +
          (
            exist { m: M, n: N ->
              GlobalInput.curFunction(m) * dependentVar(m, v, n) * GlobalInputGlobal.placeholderValue(n, c) * InputRelations.startStmt(m, s)
            } * valueUsed(s, v))
      }
    }
  }
}
