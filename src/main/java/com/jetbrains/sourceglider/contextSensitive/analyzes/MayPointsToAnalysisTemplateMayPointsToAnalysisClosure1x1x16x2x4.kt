/*
 * Builds, for stmt, ctx, heapObject and boolValue, a relation expression that is the plus of two
 * alternatives. The first is delegated entirely to the x1 closure with the same four values. The
 * second ranges over two V values, a P and two C values. It joins with times the
 * comparisonWithVarCondition entry, the cumulativePT facts for each variable at stmt in ctx, and
 * guards on the two constants.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.P
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstValue
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

import kotlin.jvm.functions.Function5
import kotlin.reflect.full.createInstance

/**
 * Implementing Function5 lets this object be passed as a function value whose first argument is
 * the builder. The remaining four arguments are forwarded into the relation calls.
 */
internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x4 : Function5<ExpressionBuilder, S, K, O, B,
        RmlRelationExpression> {
    /**
     * The exist<V, V, P> block wraps exist<C, C>, so every triple of two variables and a predicate
     * is paired with every pair of constants. Both variables are read through cumulativePT at the
     * same stmt and ctx.
     */
    override operator fun invoke(builder: ExpressionBuilder, stmt: S, ctx: K,
        heapObject: O, boolValue: B): RmlRelationExpression = with(builder) {
        // Each placeholder constant comes from a fresh C made by reflection, so C needs a
        // constructor callable without arguments. The last factor is an implies: compare(c1, c2,
        // pred) is required only when the plus of integerConstant for c1 and c2 holds. Otherwise
        // the pair passes without any comparison.
        plus(
            exist(MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x4x1(this, heapObject, boolValue, stmt, ctx)),
            exist<V, V, P> { v1, v2, pred ->
                exist<C, C> { c1, c2 ->
                    times(
                        times(
                            times(
                                times(
                                    times(
                                        invoke(GlobalInput.comparisonWithVarCondition, heapObject, boolValue, v1, v2, pred),
                                        invoke(cumulativePT, stmt, ctx, v1, c1)
                                    ),
                                    invoke(
                                        cumulativePT, stmt, ctx, v2,
                                        c2
                                    )
                                ),
                                // neither constant may be the placeholder for an unknown value
                                not(RmlVariableComparisonExpr(c1.argument,
                                    C::class.createInstance().apply { argument = ConstValue("unknown const") }.argument,
                                    RmlVariableComparisonExpr.AttributeBinOp.EQ))
                            ),
                            not(RmlVariableComparisonExpr(c2.argument,
                                C::class.createInstance().apply { argument = ConstValue("unknown const") }.argument,
                                RmlVariableComparisonExpr.AttributeBinOp.EQ))
                        ),
                        implies(plus(invoke(GlobalInput.integerConstant, c1), invoke(GlobalInput.integerConstant, c2)),
                            compare(c1, c2, pred)
                        )
                    )
                }
            }
        )
    }
}
