package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

internal class DanglingPointersAnalysisProgramClosure2x2x1(
    private val analysis: DanglingPointersAnalysis
) : (StatementBlockBuilder) -> Unit {

    override fun invoke(block: StatementBlockBuilder) {
        with(block) {

            //Deleted memory analysis
            assign(analysis.DeletedMemory) { s2: S, k: K, c: C ->
                reached(s2, k) *
                        exist { s1: S, v: V ->
                            GlobalInput.deleteExpression(s1, v, some) *
                                    jump(s1, s2) *
                                    incomingPTAll(s2, k, v, c) *
                                    !exist { c2: C ->
                                        !(c equals c2) *
                                                !(c2 equals const<C>("0")) *
                                                incomingPTAll(s2, k, v, c2)
                                    }
                        }

            }

            //Deleted pointer analysis
            assign(analysis.DeletedPointer) { s2: S, k: K, v: V ->
                reached(s2, k) *
                        exist { s1: S ->
                            GlobalInput.deleteExpression(s1, v, some) *
                                    jump(s1, s2) *
                                    !assigned(s2, v) *
                                    !GlobalInput.getReferenceExpression(s2, v)
                        }
            }
        }
    }
}
