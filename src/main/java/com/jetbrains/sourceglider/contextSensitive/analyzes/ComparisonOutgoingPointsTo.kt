/*
 * Builds a relation over one open constant c2 for a fixed statement, context, variable, constant
 * and comparison. MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x4x1 creates it and
 * passes it to exist.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.P
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function1

internal class ComparisonOutgoingPointsTo(
    private val builder:ExpressionBuilder,
    private val statement: S,
    private val context:K,
    private val variable: V,
    private val constant:C,
    private val comparison:P): Function1<C,RmlRelationExpression>{

    override fun invoke(c2: C): RmlRelationExpression = with(builder) {
        // outgoingPTAll is multiplied by a union of two cases: c2 passes the comparison against
        // the fixed constant and is an integer constant, or c2 matches mallocCallWithDispatcher
        // while the variable is absent from unsignedIntTypeVariable.
        outgoingPTAll(statement, context, variable, c2) *
            (compare(c2, constant, comparison) * GlobalInput.integerConstant(c2) +
                mallocCallWithDispatcher(c2) * !GlobalInput.unsignedIntTypeVariable(variable))
    }

}
