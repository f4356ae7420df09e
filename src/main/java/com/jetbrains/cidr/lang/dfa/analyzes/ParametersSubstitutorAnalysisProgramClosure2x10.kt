/*
 * Builds a relation over (o, f, mPrev) that holds when some method m, context k and value c exist.
 * Method m must be the current function, not an implicit one, with k applicable in it. There must
 * also be a fieldValueUsage of o and f through m, k and c, and substitutePlaceholders2 must link k
 * and c to mPrev. Finally, f must not be a field of any r that is marked as a union. The nested
 * times calls join these parts, so every part must hold at once.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal
import kotlin.reflect.full.createInstance

/**
 * A stateless singleton, so one shared instance serves every caller.
 */
internal object ParametersSubstitutorAnalysisProgramClosure2x10 :
  Function4<ExpressionBuilder, O, F, M, RmlRelationExpression> {
  override fun invoke(
    builder: ExpressionBuilder,
    o: O,
    f: F,
    mPrev: M,
  ): RmlRelationExpression = builder.exist { m: M, k: K, c: C ->
    builder.times(
      builder.times(
        builder.times(
          builder.times(
            builder.times(
              builder.invoke(
                GlobalInput.curFunction,
                m
              ),
              builder.not(builder.invoke(
                GlobalInputGlobal.implicitFunction,
                m
              ))
            ),
            builder.invoke(applicableContext, m, k)
          ),
          builder.invoke(
            fieldValueUsage,
            m,
            k,
            c,
            o,
            f
          )
        ),
        builder.invoke(
          substitutePlaceholders2, k,
          c,
          C::class.createInstance().apply {
          // createInstance needs C to have a no-argument constructor. The new C is pinned to a
          // fixed constant rather than a quantified variable.
          argument = ConstValue("\$not_initialized_const")
        },
          mPrev,
          B::class.createInstance().apply {
          // In the same way, the last position of substitutePlaceholders2 is pinned to the false
          // constant.
          argument = ConstValue(DFAConstants.falseValue)
        }
        )
      ),
      builder.not(builder.exist { r: R ->
        builder.times(
          builder.invoke(
            GlobalInputGlobal.field,
            f,
            r,
            builder.some
          ),
          builder.invoke(GlobalInputGlobal.union, r)
        )
      })
    )
  }
}
