/*
 * Builds a relation over o that selects dereference expressions of v at some s. The statement must
 * be reached at k, and the incoming values of v there must include the constant "0". They must
 * exclude "unknown const" and hold no c for which mallocCallWithDispatcher holds.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisProgramClosure2x25 : Function2<ExpressionBuilder, O, RmlRelationExpression> {

  override fun invoke(assign: ExpressionBuilder, o: O): RmlRelationExpression {

    // s, k and v are existentially bound, so o qualifies if a single (s, k, v) triple meets every
    // condition. The negated inner exist is checked for that triple only, across every c coming
    // into v.
    return with(assign) {
      // a reached dereference of v whose incoming values include 0, but neither the unknown constant nor a malloc result
      exist { s: S, k: K, v: V ->
        GlobalInput.dereferenceExpression(s, v, o) *
          reached(s, k) *
          incomingPTAll(s, k, v, const<C>("0")) *
          !incomingPTAll(s, k, v, const<C>("unknown const")) *
          !exist { c: C ->
            incomingPTAll(s, k, v, c) *
              mallocCallWithDispatcher(c)
          }
      }
    }
  }
}
