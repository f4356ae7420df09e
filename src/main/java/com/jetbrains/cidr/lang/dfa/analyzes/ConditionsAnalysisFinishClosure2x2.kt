/*
 * Puts the AllowedStmtContexts assignment loop inside an incrementalize block, so that the loop is
 * what recomputes the relation.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

internal class ConditionsAnalysisFinishClosure2x2(val analysis: ConditionsAnalysis) : Function1<IncrementalizeBuilder, Unit> {
    override fun invoke(ib: IncrementalizeBuilder) {
        ib.loop(AllowedStmtContextsLoop(analysis))
    }
}
