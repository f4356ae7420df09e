/*
 * Builds a relation over two placeholder dependencies and a position. It keeps the existing
 * two-placeholder conditions and adds dependent conditions whose own dependencies receive, via
 * inputPT at one shared statement and method, the constants bound to those placeholders.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * A function object taking a builder, two N values and a P, so it can be passed where such a
 * closure is expected; analysis supplies ConditionsWithPlaceholders2.
 */
internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x12(private val analysis: ConditionsAnalysis)
  : (ExpressionBuilder, N, N, P) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder,
                      dependency1: N,
                      dependency2: N,
                      position: P): RmlRelationExpression = builder.run {
    // The first operand leaves the first two columns open with some. The existential part asks for
    // one statement and method where dependency3 and dependency4 each get a placeholder's constant
    // but are not also paired with unknownConst; a dependency that may be unknown is therefore
    // excluded.
    analysis.ConditionsWithPlaceholders2(some, some, dependency1, dependency2, position) +
    exist { statement: S, method: M, dependency3: N, dependency4: N ->
      exist { constant: C ->
        GlobalInputGlobal.placeholderValue(dependency1, constant) *
        inputPT(statement, some, method, dependency3, constant)
      } *
      !inputPT(statement, some,
               method,
               dependency3, unknownConst) *
      exist { constant: C ->
        GlobalInputGlobal.placeholderValue(dependency2, constant) *
        inputPT(statement, some, method, dependency4, constant)
      } *
      !inputPT(statement, some,
               method,
               dependency4, unknownConst) *
      dependentCondition2(method,
                          dependency3,
                          dependency4,
                          position, some)
    }
  }
}
