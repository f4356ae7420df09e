package com.intellij.rml.dfa.scripts.rml.dsl.lang

import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlCondition
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression

// The else branch of a When branch: the If chain of the branches after the first one.
internal class ExpressionBuilderWhenBuildIfElseExprClosure2(
  private val branches: List<Pair<RmlCondition, RmlRelationExpression>>,
  private val defaultExpr: RmlRelationExpression,
  private val builder: ExpressionBuilder,
) : (ExpressionBuilder) -> RmlRelationExpression {
  /**
   * This is called only with a non-empty list, where subList(1, size) drops the first branch. The
   * rest is built through builder, which shares its varNameGen with the passed builder.
   */
  override fun invoke(elseBuilder: ExpressionBuilder): RmlRelationExpression =
    builder.buildIfElseExpr(branches.subList(1, branches.size), defaultExpr)
}
