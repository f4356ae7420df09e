package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Array accesses [o] of the current function: the array [alloc] and each value [c] of the index, a placeholder
// of the index replaced by its value in caller [mPrev] (the current function itself when the index is known here)
internal object ArrayIndexOutOfBoundsAnalysisProgramClosure2x2 : (ExpressionBuilder, K, C, C, O, M) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, k: K, alloc: C, c: C, o: O, mPrev: M): RmlRelationExpression =
        with(assign) {
            // Index values still unknown or still a placeholder after substitution are dropped, so
            // only concrete values reach the bound checks.
            exist { m: M, idx: C ->
                GlobalInput.curFunction(m) * applicableContext(m, k) *
                    arrayIndexExpr(m, k, alloc, idx, o) *
                    substitutePlaceholders2(k, idx, c, mPrev, const<B>(false))
            } * !(c equals unknownConst) * !GlobalInputGlobal.placeholderValue(some, c)
        }
}
