/*
 * Builds one relational expression that links a function, a context, an allocation constant, an
 * index constant and an object through an array access reached in that context. The index side and
 * the array side are joined by product, so both must hold at the same statement.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.getUnknownConst
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput.arrayConstIndexExpr
import com.jetbrains.cidr.lang.dfa.input.GlobalInput.arrayExpr
import com.jetbrains.cidr.lang.dfa.input.GlobalInput.arrayVar
import com.jetbrains.cidr.lang.dfa.input.GlobalInput.arrayVarIndexExpr
import com.jetbrains.cidr.lang.dfa.input.GlobalInput.curFunction
import com.jetbrains.cidr.lang.dfa.input.GlobalInput.localVar
import com.jetbrains.cidr.lang.dfa.input.GlobalInput.varMutation
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal.recordType

/**
 * Exposed as a function value taking the expression builder first, so callers can pass it wherever
 * such a closure is expected.
 */
object DereferenceAnalysisProgramClosure2x1 : (ExpressionBuilder, M, K, C, C, O) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        m: M,
        k: K,
        alloc: C,
        index: C,
        o: O
    ): RmlRelationExpression = with(builder) {
        // The index matches either as a constant or through a variable whose incoming points-to
        // set holds it. The array side accepts a direct array expression, or an array variable
        // that points to the allocation but not to the unknown constant. That variable must also
        // not be a local of record type mutated elsewhere.
        curFunction(m) * exist { s: S ->
            reached(s, k) * (arrayConstIndexExpr(s, index, o) + exist { v: V ->
                arrayVarIndexExpr(s, v, o) * incomingPT(s, k, v, index)
            }) * (exist { v: V ->
                ((arrayVar(some, v, o) * !exist { t: T ->
                    localVar(v, t) * recordType(t, some) * varMutation(some, v, some)
                }) * incomingPT(s, k, v, alloc) * !incomingPT(s, k, v, getUnknownConst(builder))
                    + arrayExpr(alloc, o))
            })
        }
    }
}
