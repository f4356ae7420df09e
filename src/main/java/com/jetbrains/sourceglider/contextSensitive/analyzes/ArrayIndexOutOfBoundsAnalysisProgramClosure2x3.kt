package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object ArrayIndexOutOfBoundsAnalysisProgramClosure2x3 : (ExpressionBuilder, S, K, C, O) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, s: S, k: K, c: C, o: O): RmlRelationExpression =
        with(assign) {
            (
                GlobalInput.arrayConstIndexExpr(s, c, o)
                +
                    exist { idx: V -> GlobalInput.arrayVarIndexExpr( s, idx, o) *
                            incomingPTAll(s, k, idx, c) *
                            // Non-negative index that may not reach +inf, or negative index that may not reach -inf
                            ((c.greaterEqu(const<C>("0")) * !incomingPTAll( s, k, idx, const<C>("+inf")))
                                + c.less(const<C>("0")) * !incomingPTAll( s, k, idx, const<C>("-inf")))
                    }
                ) * GlobalInput.integerConstant(c)
        }
}
