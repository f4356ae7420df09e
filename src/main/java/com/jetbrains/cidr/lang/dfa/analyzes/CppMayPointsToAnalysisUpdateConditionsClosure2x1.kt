/*
 * Builds the rule that the condition update unites into unknownCondition. A condition is unknown
 * when a statement carrying it has an outgoing points-to fact whose target for some variable x is
 * a placeholder value, and a variable of that condition has an unknown value.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.conditionVar1
import com.intellij.rml.dfa.api.rml.analyses.conditionVar2
import com.intellij.rml.dfa.api.rml.analyses.outgoingPT
import com.intellij.rml.dfa.api.rml.analyses.statementWithCondition
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal


internal object CppMayPointsToAnalysisUpdateConditionsClosure2x1 : Function2<ExpressionBuilder, O, RmlRelationExpression> {
    override fun invoke(builder: ExpressionBuilder, condition: O): RmlRelationExpression {
        return with(builder) {
            // Either x is the variable of a one-variable condition and is itself unknown, or x is
            // in either slot of a two-variable condition whose other variable y is unknown. For p
            // == q with p placeholder-valued and q unknown, the second branch matches.
            exist { st: S, x: V ->
                statementWithCondition(st, condition).times(
                    disableSemiNaive {
                        exist { c: C ->
                            outgoingPT(st, some, x, c).times(
                                GlobalInputGlobal.placeholderValue(some, c),
                            )
                        }.times(
                            conditionVar1(condition, some, x, some, some).times(
                                varValueUnknown(x),
                            ).plus(
                                exist { y: V ->
                                    conditionVar2(condition, some, x, y, some).plus(
                                        conditionVar2(condition, some, y, x, some),
                                    ).times(
                                        varValueUnknown(y),
                                    )
                                },
                            )
                        )
                    },
                )
            }
        }
    }
}
