package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Placeholder `ph1` of `m` at call `o` may point to `c1`, field `f` of `ph1` holds `ph2`,
 * and field `f` of `c1` may point to `c2`.
 */
internal class MustPointsToAnalysisIterateClosure2x1x1x6x1(
    val builder: ExpressionBuilder,
    val m: M,  val o: O, val ph2: C,
    val c2: C
) : (
        C,
        C, F
) -> RmlRelationExpression {
    /**
     * The caller quantifies over `ph1`, `c1` and `f`, so one matching combination suffices.
     */
    override fun invoke(
        ph1: C,
        c1: C, f: F
    ): RmlRelationExpression {
        // All three facts must hold together: `ph1` may be `c1` at `o`, field `f` of `ph1` holds
        // `ph2` in the input heap, and field `f` of `c1` may point to `c2`.
        return builder.times(
            builder.times(
                builder.invoke(
                    inputMayPointsTo,
                    m, o, ph1, c1
                ),
                builder.invoke(
                    inputHeapPT, m, ph1, f, ph2
                )
            ),
            builder.invoke(
                fieldMayPointsTo,
                c1, f, c2
            )
        )
    }

}
