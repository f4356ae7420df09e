/*
 * Declares the relations the must-points-to analysis takes as input by passing each one to the
 * builder when the object is invoked. Relations are mixed in from three places: this package, the
 * global input objects and the shared InputRelations.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.valueUsed
import com.intellij.rml.dfa.api.rml.analyses.varInvalidation
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Declares the input relations used by the must-points-to analysis.
internal object MustPointsToAnalysisInputClosure2 : (DeclarationBuilder) -> Unit {
  override fun invoke(builder: DeclarationBuilder) {
    // with(builder) makes the builder the receiver, so every unaryPlus call below is made on it.
    with(builder) {
      // Unqualified relations here and below come from this package, since only valueUsed and
      // varInvalidation are imported; possibleValues is also read by the load step of the iterate
      // closures.
      unaryPlus(curDependentVar)
      unaryPlus(constFieldValue)
      unaryPlus(leakedVar)
      unaryPlus(leakedConst)
      unaryPlus(possibleValues)


      unaryPlus(GlobalInputGlobal.placeholderValue)

      unaryPlus(GlobalInput.arrayVar)
      unaryPlus(GlobalInput.assignmentFromCall)
      unaryPlus(InputRelations.assignmentFromConstant)
      unaryPlus(InputRelations.assignmentFromExpression)
      unaryPlus(InputRelations.assignmentFromVar)
      unaryPlus(GlobalInput.callConstArgument)
      unaryPlus(GlobalInput.callExprArgument)
      unaryPlus(GlobalInput.callVarArgument)
      unaryPlus(GlobalInput.curFunction)
      unaryPlus(GlobalInput.memoryRelease)
      unaryPlus(InputRelations.varDereference)
      unaryPlus(GlobalInput.fieldRead)
      unaryPlus(GlobalInput.load)
      unaryPlus(store)
      unaryPlus(InputRelations.startStmt)
      unaryPlus(GlobalInput.storeConst)
      unaryPlus(GlobalInput.storeVar)
      unaryPlus(GlobalInput.storeExpr)
      unaryPlus(GlobalInputGlobal.arrayLengthField)
      unaryPlus(GlobalInputGlobal.memoryDeletedField)
      unaryPlus(GlobalInputGlobal.parameter)
      unaryPlus(dependentVar)
      unaryPlus(varInvalidation)
      unaryPlus(jump)
      unaryPlus(valueUsed)
      unaryPlus(copyFields)
      unaryPlus(uncontrolledFieldStmt)
      unaryPlus(callExpression)
      unaryPlus(unresolvedCall)
      // modifiedGlobalsPT is read together with callExpression by the step for globals changed by
      // a call.
      unaryPlus(modifiedHeapPT)
      unaryPlus(functionResultPT)
      unaryPlus(modifiedGlobalsPT)

      // field must be declared because the load step checks whether a field is absent from it.
      unaryPlus(GlobalInputGlobal.field)
    }
  }
}
