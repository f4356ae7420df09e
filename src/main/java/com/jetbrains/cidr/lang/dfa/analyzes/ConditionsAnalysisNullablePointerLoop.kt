package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.varInvalidation
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

/**
 * Incremental loop that computes [nullablePointer]: a variable may be null at a statement
 * when the statement has no predecessor, or when some predecessor assigns, invalidates or
 * already holds a nullable value for it, does not dereference it, and is not a conditional
 * jump guarded by a `!= 0` comparison of that variable.
 */
internal object ConditionsAnalysisInitClosure2x1 : (IncrementalizeBuilder) -> Unit {
  override fun invoke(builder: IncrementalizeBuilder) {
    // The loop re-evaluates the assignment, so nullablePointer(prev, v) in its own body carries
    // nullability forward along chains of jumps.
    builder.loop {
      // A statement with no incoming jump is nullable for every v. A dereference in prev or a `!=
      // 0` guarded edge blocks only that edge.
      assign(nullablePointer) { s: S, v: V ->
        !jump(some, s) +
        exist { prev: S ->
          jump(prev, s) *
          (assigned(prev, v) + varInvalidation(prev, v) + nullablePointer(prev, v)) *
          !InputRelations.varDereference(prev, v, some) *
          !exist { o: O, b: B ->
            InputRelations.conditionalJump(prev, s, o, b) *
            InputRelations.comparisonWithConstCondition(o, b, v, const<C>("0"), const<P>("!="))
          }
        }
      }
    }
  }
}
