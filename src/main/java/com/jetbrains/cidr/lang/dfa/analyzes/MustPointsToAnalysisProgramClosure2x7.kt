/*
 * Defines an incremental computation of invalidatedRecords in two stages: an init stage assigns
 * the seed set once, then a loop stage unites in constants that are one field edge away from
 * records already invalidated.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

/**
 * Computes the invalidated records: seeded from leaked substituted constants and constants reachable
 * through calls with leaked inputs, then closed over field points-to edges.
 */
internal class MustPointsToAnalysisProgramClosure2x7(
  private val owner: MustPointsToAnalysis,
) : (IncrementalizeBuilder) -> Unit {
  override fun invoke(b: IncrementalizeBuilder) {
    with(b) {
      init {
        // The call branch keeps a constant only when the placeholder's substitution cannot also
        // reach the unknown constant, so a placeholder that may resolve to an unknown value seeds
        // nothing.
        assign(invalidatedRecords) { c: C ->
          owner.LeakedConstSubstituted(c) +
            exist { m: M, ph1: C, o: O ->
              callExpression(some, m, o) *
                owner.LeakedInputVar(m, ph1) *
                owner.SubstitutePlaceholdersInsensitive(m, some, ph1, c) *
                !owner.SubstitutePlaceholdersInsensitive(m, some, ph1, unknownConst)
            }
        }
      }
      loop {
        // A field edge propagates only if the same field may not also point to the unknown
        // constant; e.g. with c1 invalidated and c1.f pointing to c or unknown, c is not added
        // through f.
        unite(invalidatedRecords) { c: C ->
          exist { c1: C ->
            invalidatedRecords(c1) * exist { f: F -> fieldMayPointsTo(c1, f, c) * !fieldMayPointsTo(c1, f, unknownConst) }
          }
        }
      }
    }
  }
}
