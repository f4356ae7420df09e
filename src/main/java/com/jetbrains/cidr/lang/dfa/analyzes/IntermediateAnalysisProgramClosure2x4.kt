/*
 * Computes applicableContext incrementally: init seeds it once, then the loop widens it along
 * mergedCallContext, so the seed decides where propagation starts.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class IntermediateAnalysisProgramClosure2x4(private val Owner: IntermediateAnalysis) : Function1<IncrementalizeBuilder, Unit> {
  override fun invoke(incrementalize: IncrementalizeBuilder) {
    with(incrementalize) {
      init {
        // A pair qualifies when m is non-private and passes both filters; the last two terms leave
        // k unconstrained, admitting every k for an unprocessed m or a redeclaration of something
        // an unprocessed m1 calls.
        assign(applicableContext) { m, k ->
          (!privateFunction(m) * contextFilter(m, k)
                * Owner.PublicContextFilter(m, k)
           + !firstPassProcessedFunction(m)
                     + exist<M, M> { m1, m2 -> !firstPassProcessedFunction(m1) * GlobalInputGlobal.callGraph(m1, m2) * GlobalInputGlobal.functionRedeclaration(m,m2) })
        }
      }
      // Propagate applicable contexts along merged call contexts
      loop {
        assign(applicableContext) { m2, k2 ->
          exist<M, K> { m1, k1 -> applicableContext(m1, k1) * mergedCallContext(m1, k1, m2, k2) }
        }
      }
    }
  }
}
