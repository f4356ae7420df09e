package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Array access [o] on a reached array whose index [i] is negative or known to be bad for that array.
internal class ArrayIndexOutOfBoundsAnalysisProgramClosure2x6(private val analysis: ArrayIndexOutOfBoundsAnalysis) : (ExpressionBuilder, O, C) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, o: O, i: C): RmlRelationExpression {
        return with(assign) {
            assign.exist { s: S, k: K, v: V, alloc: C ->
                val expression = ((GlobalInput.arrayVar(v, o) * !(complexVariable(v) * GlobalInput.varMutation(assign.some, v, assign.some))) * incomingPTAll(s, k, v, alloc))
                (((expression * !incomingPTAll(s, k, v, const<C>("unknown const"))) + GlobalInput.arrayExpr(alloc, o)) * reached(s, k)) * ((analysis.ArrayIndexRefinedExpr(s, k, i, o) * ((analysis.ArrayBadIndices(alloc, i)) + i.less(const<C>("0")))) + (analysis.ArrayIndexExpr(s, k, i, o) * (assign.forAll { i2: C ->
                    analysis.ArrayIndexExpr(s, k, i2, o).implies(i2.less(const<C>("0")) + analysis.ArrayBadIndices(alloc, i2))
                })))
            }
        }
    }
}
