/*
 * Builds the argument side of parameter passing, reached through `builder.exist` in
 * `CallParameterBody`, which quantifies over the position `nParam`. The result requires that
 * `vParam` is the parameter of `m` at `nParam` and that call `o` supplies at that same position an
 * argument able to yield `c`.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Binds parameter `vParam` at position `nParam` of `m` to the argument passed by call `o`,
 * which may be a constant, an expression or a variable that may point to `c`.
 */
internal class ParameterBindingBody(
    val builder: ExpressionBuilder,
    val m: M, val vParam: V,
    val o: O,
    val c: C,
    val vArg: V
) : (N) -> RmlRelationExpression {
    /**
     * `nParam` is the only free variable here; `vParam`, `vArg` and `c` come fixed from the
     * constructor.
     */
    override fun invoke(
        nParam: N
    ): RmlRelationExpression {
        // Using the same `nParam` in `parameter` and in every `call*Argument` relation ties the
        // callee's parameter to the argument at that position; without it an argument at any
        // position would match. For a constant argument only that `c` passes. For an expression
        // argument every `c` in `possibleValues` passes. For a variable argument the passing `c`
        // values are what `vArg` may point to, and `vArg` is constrained only in this branch.
        return builder.times(
            builder.invoke(
                GlobalInputGlobal.parameter,
                m,
                nParam,
                vParam,
                builder.some
            ),
            builder.plus(
                builder.plus(
                    builder.invoke(
                        GlobalInput.callConstArgument,
                        o,
                        nParam,
                        c
                    ),
                    builder.times(
                        builder.invoke(
                            GlobalInput.callExprArgument,
                            o,
                            nParam
                        ),
                        builder.invoke(possibleValues, c)
                    )
                ),
                builder.times(
                    builder.invoke(
                        GlobalInput.callVarArgument,
                        o,
                        nParam,
                        vArg
                    ),
                    builder.invoke(varMayPointsTo, vArg, c)
                )
            )
        )
    }

}
