/*
 * Builds a relation over s, v and c that holds when c equals the constant named "unknown const",
 * or when no comparison branch on v, against either a variable or a constant, is found at s.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToAnalysisProgramClosure2x24(private val owner: MayPointsToAnalysis) :
	Function4<ExpressionBuilder, S, V, C, RmlRelationExpression> {

  override fun invoke(assign: ExpressionBuilder, s: S, v: V, c: C): RmlRelationExpression {
    // The equality compares the argument of c with the argument of the named constant, and +
    // unites it with the negated part; with some in the two trailing slots, any single matching
    // branch at s on v makes the negation false.
    return with(assign) {
      // c is the unknown constant, or s is no comparison branch at all
      RmlVariableComparisonExpr(c.argument, const<C>("unknown const").argument, RmlVariableComparisonExpr.AttributeBinOp.EQ) +
            !(
              comparisonWithVarBranch(s, v, some, some) +
                owner.ComparisonWithConstBranch(
                  s,
                  v,
                  some,
                  some
                ))
    }
  }
}
