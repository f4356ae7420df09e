package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object ArrayIndexOutOfBoundsAnalysisProgramClosure2x4 : (ExpressionBuilder, C, C) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, alloc: C, size: C): RmlRelationExpression =
        with(assign) {
            (
                (GlobalInput.newArrayConstLengthExpr(alloc, size) * heapInsensitiveConstant(alloc))

                + exist { allocBase: C ->
                        GlobalInput.allocDispatcher(allocBase, some, alloc) *
                        GlobalInput.newArrayConstLengthExpr(allocBase, size)
                    }

                + exist{ s: S, v: V ->
                        heapInsensitiveConstant(alloc) *
                        GlobalInput.newArrayVarLengthExpr(s, alloc, v) *
                        incomingPTAll(s, some, v, size)
                    }

                + exist{ s: S, v: V, allocBase: C, k: K ->
                        GlobalInput.allocDispatcher(allocBase, k, alloc) *
                        GlobalInput.newArrayVarLengthExpr(s, allocBase, v) *
                        incomingPTAll(s, k, v, size)
                    }
                ) * GlobalInput.integerConstant(size)
        }
}
