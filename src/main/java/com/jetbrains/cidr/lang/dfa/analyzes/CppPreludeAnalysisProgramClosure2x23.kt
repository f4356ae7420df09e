/*
 * Relates an F to a C through fieldInitializer, limited to f with constField set.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CppPreludeAnalysisProgramClosure2x23 : Function3<ExpressionBuilder,
  F, C, RmlRelationExpression> {
  override operator fun invoke(builder: ExpressionBuilder, f: F, c: C): RmlRelationExpression = with(builder) {
    // Negating fieldDefaultInit removes any f that has a default init, so such an f yields no pair
    // even when constField and fieldInitializer match.
    GlobalInputGlobal.constField(f) * !GlobalInputGlobal.fieldDefaultInit(f) *
            GlobalInputGlobal.fieldInitializer(f, c)
  }
}
