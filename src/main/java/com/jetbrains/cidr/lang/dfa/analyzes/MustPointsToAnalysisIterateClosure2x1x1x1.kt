/*
 * Builds one rule of the must-points-to iteration, relating a variable v to a value c through a
 * statement that assigns or loads v. Within the builder, exist binds fresh variables, times joins
 * conditions (and), and plus unites alternatives (or).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Step for a variable that gets its value from an assignment or a load at a used statement.
internal class MustPointsToAnalysisIterateClosure2x1x1x1(private val thisAnalysis: MustPointsToAnalysis) : (ExpressionBuilder, V, C) -> RmlRelationExpression {
  /**
   * The result holds for (v, c) when some statement s defines v and ValueUsedNext(s, v) holds.
   */
  override fun invoke(unite: ExpressionBuilder, v: V, c: C): RmlRelationExpression =
    unite.exist { s: S ->
      unite.times(
        unite.plus(
          unite.exist { v2: V ->
            unite.times(
              unite(InputRelations.assignmentFromVar, s, v, v2),
              unite(varMayPointsTo, v2, c),
            )
          },
          unite.exist { v2: V, f: F, c2: C ->
            unite.times(
              unite(
                GlobalInput.load,
                s,
                v,
                v2,
                f,
              ),
              (unite.plus(
                unite.times(
                  unite(varMayPointsTo,
                        v2,
                        c2),

                  unite(fieldMayPointsTo,
                        c2,
                        f,
                        c,
                  )),
                unite.times(
                  unite.not(
                    unite(GlobalInputGlobal.field,
                          f,
                          unite.some,
                          unite.some)),

                  unite(possibleValues,
                        c))
              )),
            )
          },
        ),
        unite(thisAnalysis.ValueUsedNext, s, v),
      )
    }
}
