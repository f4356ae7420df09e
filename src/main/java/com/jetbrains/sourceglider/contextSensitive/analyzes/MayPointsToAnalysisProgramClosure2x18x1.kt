/*
 * Defines the starting contents of valueUsed as one union of input relations, built by a single
 * assign call on the block builder. Each term joins GlobalInput facts with *, and exist drops the
 * helper variables m and o so that only the statement s and the variable v remain.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

// Initial valueUsed: every statement/variable pair where the variable's value is read.
internal object MayPointsToAnalysisProgramClosure2x18x1 : (StatementBlockBuilder) -> Unit {
    override fun invoke(builder: StatementBlockBuilder) {
        // The first term never binds s. The second counts a private field at the exit statement of
        // any method m that has a startStmt2 fact naming an o marked externalCall. The array terms
        // match v either through arrayVar as the array behind an index expression, or directly in
        // the second slot of arrayVarIndexExpr. Conditions that compare against another variable
        // list v in both operand slots, so either side counts. Constant and call conditions list v
        // only in the third slot.
        builder.assign(valueUsed) { s: S, v: V ->
            GlobalInput.privateField(v) * GlobalInput.fieldInitializer(v, some) +
                GlobalInput.privateField(v) * exist { m: M, o: O ->
                    GlobalInput.exitStmt(m, s) * startStmt2(m, o, some, some) * GlobalInput.externalCall(o)
                } +
                GlobalInput.assignmentFromVar(s, some, v) +
                GlobalInput.dereferenceExpression(s, v, some) +
                GlobalInput.deleteExpression(s, v, some) +
                GlobalInput.callVarArgument(s, some, some, v) +
                GlobalInput.returnVarStmt(s, v, some) +
                exist { o: O ->
                    GlobalInput.arrayVar(v, o) *
                        (GlobalInput.arrayVarIndexExpr(s, some, o) + GlobalInput.arrayConstIndexExpr(s, some, o))
                } +
                GlobalInput.arrayVarIndexExpr(s, v, some) +
                GlobalInput.newArrayVarLengthExpr(s, some, v) +
                exist { o: O ->
                    GlobalInput.conditionStatement(s, o) * (
                        GlobalInput.equalityToConstCondition(o, some, v, some) +
                            GlobalInput.nonEqualityToConstCondition(o, some, v, some) +
                            GlobalInput.equalityToVarCondition(o, some, v, some) +
                            GlobalInput.nonEqualityToVarCondition(o, some, v, some) +
                            GlobalInput.equalityToVarCondition(o, some, some, v) +
                            GlobalInput.nonEqualityToVarCondition(o, some, some, v) +
                            GlobalInput.equalityToCallCondition(o, some, v, some) +
                            GlobalInput.nonEqualityToCallCondition(o, some, v, some) +
                            GlobalInput.comparisonWithConstCondition(o, some, v, some, some) +
                            GlobalInput.comparisonWithVarCondition(o, some, v, some, some) +
                            GlobalInput.comparisonWithVarCondition(o, some, some, v, some)
                        )
                }
        }
    }
}
