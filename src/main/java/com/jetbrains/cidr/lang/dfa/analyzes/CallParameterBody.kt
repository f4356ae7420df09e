/*
 * Builds, for a fixed method `m`, placeholder `ph`, target `c` and call `o`, the condition that a
 * parameter variable `vParam` at position `n` may point to `c`.
 * `MustPointsToAnalysisIterateClosure2x1x1x5` wraps it in `builder.exist`, so `vParam`, `vArg` and
 * `n` are quantified away there. The body defers the bound-argument case to `ParameterBindingBody`
 * and adds its own fallback for variables that are not parameters.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * A dependent variable of `m` with placeholder `ph` whose value comes either from a bound
 * call argument or, if it is no parameter, from what it may point to.
 */
internal class CallParameterBody(
    val builder: ExpressionBuilder,
    val m: M,
    val ph: C,
    val c: C,
    val o: O
) : (
        V,
        V,
        N

) -> RmlRelationExpression {
    /**
     * Called with the three variables that the enclosing `exist` binds; `vArg` only matters in the
     * bound-argument branch.
     */
    override fun invoke(
        vParam: V,
        vArg: V,
        n: N
    ): RmlRelationExpression {
        // Both alternatives share the `dependentVar` and `placeholderValue` factors on `n`.
        // `builder.some` in both outer slots of `parameter` makes the negation exclude `vParam` as
        // a parameter of `m` at any position.
        return builder.times(
            builder.times(
                builder.invoke(dependentVar, m, vParam, n),
                builder.invoke(
                    GlobalInputGlobal.placeholderValue,
                    n,
                    ph
                )
            ),
            builder.plus(
                builder.exist(
                    ParameterBindingBody(
                        builder,
                        m,
                        vParam,
                        o,
                        c,
                        vArg
                    )
                ), builder.times(
                    builder.not(
                        builder.invoke(
                            GlobalInputGlobal.parameter,
                            m,
                            builder.some,
                            vParam,
                            builder.some
                        )
                    ),
                    builder.invoke(varMayPointsTo, vParam, c)
                )
            )
        )
    }
}
