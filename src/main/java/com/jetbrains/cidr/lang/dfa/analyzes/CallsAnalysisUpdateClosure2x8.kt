/*
 * Builds a relation over s, m, k1 and k2 in which k2 is linked through binaryExpansion, with the N
 * constant "0", to a B value b. That b is equivalent to the existence of two distinct N values
 * that both pass inputPT and inputVarMayBeAliased and whose C values pass aliasingConsts for k1.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.reflect.full.createInstance

object CallsAnalysisUpdateClosure2x8 : (ExpressionBuilder, S, M, K, K) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, m: M, k1: K, k2: K): RmlRelationExpression {
    return builder.disableSemiNaive {
      // N::class.createInstance() needs N to have a constructor callable without arguments, or it
      // throws at run time. The fresh N gets argument ConstValue("0") before binaryExpansion reads
      // it.
      builder.exist { b: B ->
        builder.times(
          builder.invoke(binaryExpansion, k2, N::class.createInstance().apply { argument = ConstValue("0") }, b),
          builder.equivalent(b, builder.exist { c1: C, c2: C, n1: N, n2: N ->
            val aliased = builder.times(
              builder.times(
                builder.times(
                  builder.invoke(inputPT, s, k1, m, n1, c1),
                  builder.invoke(inputVarMayBeAliased, m, n1, builder.some)),
                builder.invoke(inputPT, s, k1, m, n2, c2)),
              builder.invoke(inputVarMayBeAliased, m, n2, builder.some))
            // n1 and n2 must differ, so one N pointing to two C values never counts. If only a
            // single N passes inputPT and inputVarMayBeAliased, the inner exist has no match, and
            // b must be equivalent to that empty result.
            builder.times(
              builder.times(aliased, builder.not(RmlVariableComparisonExpr(n1.argument, n2.argument, AttributeBinOp.EQ))),
              builder.invoke(aliasingConsts, k1, c1, c2))
          }))
      }
    }
  }
}
