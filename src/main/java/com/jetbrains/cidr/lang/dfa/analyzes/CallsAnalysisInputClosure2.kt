/*
 * Hands the builder, one relation per unary plus, the inputs this analysis reads. These cover
 * GlobalInputGlobal facts on methods, parameters, types and globals, call, argument, assignment
 * and value relations, and then statement, return, current-function, exit and local-reference
 * relations.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * As an object implementing (DeclarationBuilder) -> Unit, it is invoked as a plain function value.
 */
internal object CallsAnalysisInputClosure2 : (DeclarationBuilder) -> Unit {
  /**
   * Unqualified names such as varType, callExpression and returnStmt come from the builder
   * receiver or this package, and the calls run in the listed order.
   */
  override fun invoke(builder: DeclarationBuilder): Unit = with(builder) {
    +(GlobalInputGlobal.virtualMethod)
    +(GlobalInputGlobal.voidFunction)
    +(GlobalInputGlobal.parameter)
    +(varType)
    +(callExpression)
    +(GlobalInput.callVarArgument)
    +(GlobalInput.callConstArgument)
    +(GlobalInput.callExprArgument)
    +(assignedGlobal)
    +(GlobalInput.assignmentFromCall)
    +(unresolvedCall)
    +(inputValueUnknown)
    +(GlobalInputGlobal.placeholderValue)
    +(dependentVar)
    +(possibleValues)
    +(GlobalInputGlobal.referenceType)
    +(GlobalInputGlobal.pointerType)
    +(GlobalInputGlobal.recordType)
    +(GlobalInputGlobal.globalVar)

    +(binaryExpansion)
    +(functionStatement)
    +(GlobalInput.returnVarStmt)
    +(GlobalInput.returnConstStmt)
    +(GlobalInput.returnExpressionStmt)
    +(returnStmt)
    +(GlobalInput.curFunction)
    +(InputRelations.exitStmt)
    +(GlobalInput.localReference)
  }
}
