/*
 * Builds a relation that pairs curFunction of m with an L value n. The argument of n must equal
 * the tuple count of the jump relation, which is computed when the custom function runs.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.L
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.relations.IRelation
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.CustomFunction
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import kotlin.reflect.full.createInstance

internal object CppMayPointsToAnalysisProgramClosure2x1 : (ExpressionBuilder, M, L) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, m: M, n: L): RmlRelationExpression = with(builder) {
    val expression = GlobalInput.curFunction(m)
    // Domain value bound to the number of tuples in the jump relation
    val tupleCount = L::class.createInstance()
    // The function is named after jump and receives an IRelation. Its numOfTuples is narrowed with
    // toInt before the equality comparison.
    tupleCount.argument = CustomFunction(jump.name) { relation: IRelation -> relation.numOfTuples.toInt() }
    expression * RmlVariableComparisonExpr(n.argument, tupleCount.argument, AttributeBinOp.EQ)
  }
}
