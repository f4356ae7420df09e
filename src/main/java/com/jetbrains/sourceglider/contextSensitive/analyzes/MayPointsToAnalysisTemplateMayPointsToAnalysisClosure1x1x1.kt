/*
 * Builds a relation expression between a heap object and a constant, evaluated through the
 * supplied ExpressionBuilder. The object is invoked as a three-argument function. The relation
 * quantifies over a statement and a context in which that heap object has a reached function
 * statement. It then accepts the constant through any of several return-statement forms, or
 * through a start-statement check on the method.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlBooleanVar
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstFalse
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Relation only holds in global mode; otherwise it is always false.
internal class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x1(
    private val globalMode: RmlBooleanVar
) : (ExpressionBuilder, O, C) -> RmlRelationExpression {
    /**
     * The builder is passed at each call rather than stored, so the same instance can be reused
     * with different builders.
     */
    override fun invoke(builder: ExpressionBuilder, heapObject: O, constant: C): RmlRelationExpression =
        with(builder) {
            // The branch is chosen by globalMode inside the built expression, not by Kotlin
            // control flow at construction time.
            If(globalMode) {
                // Because Kotlin gives * higher precedence than +, the trailing exist over methods
                // is an alternative to the whole product chain. That alternative ignores statement
                // and context2 and holds when the heap object appears in a callExpression whose
                // method has no startStmt2 entry.
                exist { statement: S, context2: K ->
                    functionStatementWithContext(some, heapObject, statement, context2) *
                        cumulativeReached(statement, context2) *
                        (
                            exist { variable: V ->
                                GlobalInput.returnVarStmt(statement, variable, some) *
                                    incomingPTAll(statement, context2, variable, constant)
                            } +
                                exist { calleeObject: O ->
                                    GlobalInput.returnCallStmt(statement, calleeObject) *
                                        cumulativeCallPT(calleeObject, constant)
                                } +
                                exist { conditionObject: O, flag: B ->
                                    GlobalInput.returnConditionStmt(statement, conditionObject) *
                                        conditionHoldsCumulative(statement, context2, conditionObject, flag) *
                                        GlobalInput.boolToInt(flag, constant)
                                } +
                                GlobalInput.returnExpressionStmt(statement) +
                                GlobalInput.returnConstStmt(statement, constant) * heapInsensitiveConstant(constant) +
                                returnAllocStmt(statement, context2, constant) +
                                exist { method: M ->
                                    startStmt2(method, heapObject, some, some) *
                                        (
                                            GlobalInput.callExpression(statement, method, some) +
                                                functionWithMissingReturn(method) +
                                                GlobalInput.virtualFunction(method)
                                        )
                                }
                        ) +
                        exist { method: M ->
                            GlobalInput.callExpression(some, method, heapObject) *
                                !startStmt2(method, some, some, some)
                        }
                }
            }.Else {
                // Uses the same two arguments, heapObject and constant, as the relation built in
                // the If branch.
                ConstFalse(heapObject, constant)
            }
        }
}
