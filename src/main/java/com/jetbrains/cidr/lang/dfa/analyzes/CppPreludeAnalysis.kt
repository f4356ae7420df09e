package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.PreludeAnalysis
import com.intellij.rml.dfa.api.rml.analyses.startVarValues
import com.intellij.rml.dfa.api.rml.analyses.statementWithCondition
import com.intellij.rml.dfa.api.rml.analyses.valueUsed
import com.intellij.rml.dfa.api.rml.analyses.varPossibleValues
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.InputRelationsExtra
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class CppPreludeAnalysis : PreludeAnalysis() {

  override val input by Declarations {
    +super.input
    +GlobalInput.assignmentFromCall
    +GlobalInput.assignmentFromCondition
    +GlobalInput.load
    +GlobalInput.storeVar
    +GlobalInput.storeConst
    +GlobalInput.storeExpr
    +GlobalInput.copy
    +InputRelations.startStmt
    +InputRelations.exitStmt
    +GlobalInputGlobal.globalVar
    +GlobalInput.callExpressionRaw
    +GlobalInputGlobal.privateFunctionRaw
    +GlobalInputGlobal.functionPointerUse
    +GlobalInputGlobal.functionRedeclaration
    +GlobalInput.unknownCall
    +GlobalInput.callExpressionExternal
    +GlobalInput.use
    +GlobalInputGlobal.parameter
    +GlobalInputGlobal.field
    +GlobalInput.localVar
    +GlobalInputGlobal.recordType
    +GlobalInputGlobal.complexType
    +GlobalInputGlobal.volatileType
    +GlobalInputGlobal.unsignedIntType
    +GlobalInputGlobal.pointerType
    +GlobalInputGlobal.referenceType
    +GlobalInputGlobal.constructor
    +GlobalInput.curFunction
    +GlobalInputGlobal.constField
    +GlobalInputGlobal.fieldDefaultInit
    +GlobalInputGlobal.fieldInitializer
    +GlobalInputGlobal.thisVar
    +GlobalInputGlobal.placeholderValue
    +possibleValues
    +GlobalInput.callVarArgument
    +GlobalInput.freeStandingCondition
    +GlobalInputGlobal.constType
    +GlobalInput.arrayVar
    +GlobalInput.returnVarStmt
    +GlobalInput.returnConstStmt
    +GlobalInput.returnExpressionStmt
  }

  override val output by Declarations {
    +super.output
    +curDependentVar
    +unsafeType
    +functionStatement
    +copyFields
    +callExpression
    +unresolvedCall
    +overflownDependentVar
    +store
    +constFieldValue
    +unresolvedCallTransitive
    +varType
    +InputRelationsExtra.unsafeVariable
    +returnStmt
  }

  override val summary by Declarations {
    +super.summary
    +firstPassProcessedFunction
    +recursiveCall
    +privateFunction
    +assignedGlobal
    +dependentVar
    +ContainsUnresolvedCall
  }

  @JvmField
  internal val NonOrderedDependentVar = RmlRelation2<M, V>("NonOrderedDependentVar")

  @JvmField
  internal val ContainsUnresolvedCall = RmlRelation2<M, B>("ContainsUnresolvedCall")

  override val temp by Declarations {
    +super.temp
    +NonOrderedDependentVar
  }

  override val program by Program {
    call(super.program)

    unite(assigned, CppPreludeAnalysisProgramClosure2x1)
    unite(statementWithCondition, CppPreludeAnalysisProgramClosure2x2)
    assign(unsafeType, CppPreludeAnalysisProgramClosure2x3)
    assign(varType, CppPreludeAnalysisProgramClosure2x4)
    incrementalize(functionStatement, CppPreludeAnalysisProgramClosure2x5)
    assign(recursiveCall, CppPreludeAnalysisProgramClosure2x6)
    assign(firstPassProcessedFunction, CppPreludeAnalysisProgramClosure2x7)
    assign(privateFunction, CppPreludeAnalysisProgramClosure2x8)
    assign(callExpression, CppPreludeAnalysisProgramClosure2x9)
    assign(unresolvedCall, CppPreludeAnalysisProgramClosure2x10)
    assign(unresolvedCallTransitive, CppPreludeAnalysisProgramClosure2x11(this@CppPreludeAnalysis))
    assign(ContainsUnresolvedCall, CppPreludeAnalysisProgramClosure2x12)
    assign(assignedGlobal, CppPreludeAnalysisProgramClosure2x13)
    assign(NonOrderedDependentVar, CppPreludeAnalysisProgramClosure2x14)
    assign(dependentVar, CppPreludeAnalysisProgramClosure2x15(this@CppPreludeAnalysis))
    assign(curDependentVar, CppPreludeAnalysisProgramClosure2x16)
    assign(overflownDependentVar, CppPreludeAnalysisProgramClosure2x17(this@CppPreludeAnalysis))
    assign(copyFields, CppPreludeAnalysisProgramClosure2x18)
    assign(store, CppPreludeAnalysisProgramClosure2x19)
    assign(returnStmt, CppPreludeAnalysisProgramClosure2x20)
    assign(valueUsed, CppPreludeAnalysisProgramClosure2x21)
    incrementalize(valueUsed, CppPreludeAnalysisProgramClosure2x22)
    assign(constFieldValue, CppPreludeAnalysisProgramClosure2x23)
    assign(varPossibleValues, CppPreludeAnalysisProgramClosure2x24)
    assign(startVarValues, CppPreludeAnalysisProgramClosure2x25)
    assign(InputRelationsExtra.unsafeVariable, CppPreludeAnalysisProgramClosure2x26)
  }
}
