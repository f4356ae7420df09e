/*
 * Fixes s, v and c, and for each O yields fieldFlow(s, v, some, o) combined by * with an exist
 * over Rule10Part2FlowInner, which takes v, c and that same o.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class Rule10Part2Flow(
    private val builder: ExpressionBuilder,
    private val s: S,
    private val v: V,
    private val c: C
) : (O) -> RmlRelationExpression {
    override fun invoke(
        o: O
    ) = with(builder) {
        // s goes to fieldFlow but not to the inner closure, which gets its own statement
        // parameter.
        fieldFlow(s, v, some, o) * exist(Rule10Part2FlowInner(builder, v, c, o))
    }
}
