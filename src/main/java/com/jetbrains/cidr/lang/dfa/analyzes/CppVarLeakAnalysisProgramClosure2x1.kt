/*
 * Computes the relation JumpTC over S values incrementally: an init block gives its starting
 * pairs, and a loop block rebuilds it from its own earlier contents, so the loop step relies on
 * init running first.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

// Seeds JumpTC, then extends it by one jump per loop iteration.
internal class CppVarLeakAnalysisProgramClosure2x1(private val analysis: CppVarLeakAnalysis) : (IncrementalizeBuilder) -> Unit {
  override fun invoke(incrementalize: IncrementalizeBuilder) {
    // In the seed pairs, s1 satisfies lambdaDefaultCaptureByRef and s1 and s2 carry equal
    // arguments. The `*` operator combines the two conditions as a conjunction.
    incrementalize.init {
      assign(analysis.JumpTC) { s1: S, s2: S ->
        GlobalInput.lambdaDefaultCaptureByRef(s1) * RmlVariableComparisonExpr(s1.argument, s2.argument, AttributeBinOp.EQ)
      }
    }
    incrementalize.loop {
      // s1 is paired with s2 when s1 jumps to some s that is already paired with s2. For example,
      // if jump(a, b) and JumpTC(b, c) hold, the next round yields JumpTC(a, c).
      assign(analysis.JumpTC) { s1: S, s2: S ->
        exist { s: S ->
          jump(s1, s) * analysis.JumpTC(s, s2)
        }
      }
    }
  }
}
