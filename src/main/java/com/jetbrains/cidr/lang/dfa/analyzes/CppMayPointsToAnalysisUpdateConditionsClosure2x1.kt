package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.ConditionVar1
import com.intellij.rml.dfa.api.rml.analyses.ConditionVar2
import com.intellij.rml.dfa.api.rml.analyses.OutgoingPT
import com.intellij.rml.dfa.api.rml.analyses.StatementWithCondition
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

import kotlin.jvm.functions.Function2

internal object CppMayPointsToAnalysisUpdateConditionsClosure2x1 : Function2<ExpressionBuilder, O, RmlRelationExpression> {
    override fun invoke(builder: ExpressionBuilder, condition: O): RmlRelationExpression {
        return with(builder) {
            exist { st: S, x: V ->
                StatementWithCondition(st, condition).times(
                    disableSemiNaive {
                        exist { c: C ->
                            OutgoingPT(st, some, x, c).times(
                                GlobalInputGlobal.PlaceholderValue(some, c),
                            )
                        }.times(
                            ConditionVar1(condition, some, x, some, some).times(
                                VarValueUnknown(x),
                            ).plus(
                                exist { y: V ->
                                    ConditionVar2(condition, some, x, y, some).plus(
                                        ConditionVar2(condition, some, y, x, some),
                                    ).times(
                                        VarValueUnknown(y),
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
