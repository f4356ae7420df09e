/*
 * Builds the condition under which an occurrence o marks an escaped temporary. Memory c counts as
 * temporary when it is a local reference that is not a variable's local reference, or the
 * "$localRefToTempObj" constant. The escape happens at a statement s in one of three ways: s
 * returns c itself, s returns a variable pointing to c on entry in a reached context, or s writes
 * a global variable that points to c afterwards.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.outgoingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// A reference to a local object that is no variable (a temporary) escapes at [o]: it is returned, or stored into a global
// variable.
internal object EscapeAnalysisProgramClosure2x11 : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, o: O): RmlRelationExpression = with(builder) {
        // The * and + operators act as and and or, so the first factor restricts c before any of
        // the three escape cases is tested.
        exist { s: S, c: C ->
            (GlobalInput.localReference(c, some) * !GlobalInput.varLocalReference(c, some) +
                    (c equals const<C>("\$localRefToTempObj"))) *
                    (GlobalInput.returnConstStmt(s, c, o) +
                            exist { k: K, v: V ->
                                reached(s, k) *
                                        (GlobalInput.returnVarStmt(s, v, o) * incomingPT(s, k, v, c) +
                                                GlobalInput.write(s, v, o, some) * GlobalInputGlobal.globalVar(v, some) *
                                                outgoingPT(s, k, v, c))
                            })
        }
    }
}
