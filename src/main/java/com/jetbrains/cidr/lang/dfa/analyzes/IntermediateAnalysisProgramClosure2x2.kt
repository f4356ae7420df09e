/*
 * Builds the rules for inputMustPT(m, n, c): init seeds it from globals whose initializer yields c
 * and from private fields read through placeholders, and loop extends it along heap edges that a
 * global function rewrites. Because the loop rule reads inputMustPT itself, it builds on the facts
 * that init seeds.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Passed around as a function value over the builder; analysis supplies only PrivateFieldMustPT.
 */
internal class IntermediateAnalysisProgramClosure2x2(private val analysis: IntermediateAnalysis) : (IncrementalizeBuilder) -> Unit {
  override fun invoke(incrementalize: IncrementalizeBuilder) {
    with(incrementalize) {
      init {
        // In the first alternative, v qualifies only if it is private or satisfies the nested
        // closure, and is neither assigned nor changed by uncontrolled functions.
        assign(inputMustPT) { m: M, n: N, c: C ->
          exist { v: V ->
            dependentVar(m, v, n) *
                (GlobalInputGlobal.privateGlobalVar(v) + exist(IntermediateAnalysisProgramClosure2x2x1x1x1x1(this, v))) *
                // v is assigned with c
                GlobalInputGlobal.globalInitializer(v, c) *
                !assignedGlobal(some, v) *
                // v is not assigned by uncontrollable functions
                !uncontrolledGlobal(some, v)
          } +
              // Otherwise
              exist { f: F, ph: C ->
                inputHeapPT(m, some, f, ph) *
                    // n --> ph
                    GlobalInputGlobal.placeholderValue(n, ph) *
                    analysis.PrivateFieldMustPT(f, c)
              }
        }
      }
      loop {
        // Example: n1 maps to ph1 with must-value c1, field f of ph1 leads to ph2 for n, and
        // global g sets f of c1 to c, so n gets c.
        assign(inputMustPT) { m: M, n: N, c: C ->
          exist { ph1: C, ph2: C, c1: C, f: F ->
            inputHeapPT(m, ph1, f, ph2) *
                // n --> ph2
                GlobalInputGlobal.placeholderValue(n, ph2) *
                exist { n1: N ->
                  GlobalInputGlobal.placeholderValue(n1, ph1) *
                      inputMustPT(m, n1, c1)
                } *
                // A global function g modifies field f of c1 to c
                exist { g: M ->
                  GlobalInputGlobal.globalFunction(g) *
                      modifiedHeapPT(g, some, c1, f, c)
                }
          }
        }
      }
    }
  }
}
