package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.InputRelationsExtra
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class CppVarLeakAnalysis : DfaAnalysisSpecification() {

    val input by Declarations {
        +InputRelations.assignmentFromVar
        +InputRelations.assignmentFromConstant
        +GlobalInput.storeVar
        +GlobalInput.storeConst
        +GlobalInput.storeExpr
        +jump
        +GlobalInput.getVarReferenceExpression
        +GlobalInput.getFieldReferenceExpression
        +GlobalInput.lambdaDefaultCaptureByRef
        +callExpression
        +GlobalInput.callConstArgument
        +GlobalInput.callVarArgument
        +GlobalInput.callVarArgumentByReference
        +GlobalInput.callFieldArgumentByReference
        +unresolvedCall
        +GlobalInputGlobal.referenceType
        +GlobalInputGlobal.constType
        +GlobalInput.nonInitializedDeclarator
        +GlobalInputGlobal.globalVar
        +GlobalInput.localVar
        +varType
        +GlobalInput.declarator
        +GlobalInput.read
        +GlobalInput.curFunction
        +functionStatement
        +assigned
        +GlobalInputGlobal.parameter
        +unresolvedCallTransitive
        +curDependentVar
        +GlobalInputGlobal.privateField
        +GlobalInputGlobal.fieldInitializer
        +GlobalInputGlobal.nonInitializedField
        +possibleValues
        +GlobalInput.safeCall
        +GlobalInputGlobal.field
        +GlobalInputGlobal.classWithOutsideFunctions
    }

    val output by Declarations {
        +leakedConst
        +leakedVar
        +mutatedDependentVar
        +uncontrolledFieldStmt
        +InputRelationsExtra.uncontrolledVarStmt
        +InputRelationsExtra.varInvalidationStmt
    }

    val summary by Declarations {
        +uncontrolledGlobal
        +UncontrolledParameter
        +LeakedParameter
        +privateFieldPT
    }

    private val UncontrolledParameter = RmlRelation2<M, N>("UncontrolledParameter")
    private val LeakedParameter = RmlRelation2<M, N>("LeakedParameter")
    private val JumpTC = RmlRelation2<S, S>("JumpTC")
    private val CallArgumentLeak = RmlRelation2<O, N>("CallArgumentLeak")

    val temp by Declarations {
        +JumpTC
        +CallArgumentLeak
    }

    val program by Program {
        incrementalize(JumpTC, CppVarLeakAnalysisProgramClosure2x1(this@CppVarLeakAnalysis))
        incrementalize(leakedVar, leakedConst, CppVarLeakAnalysisProgramClosure2x2(this@CppVarLeakAnalysis))
        assign(InputRelationsExtra.uncontrolledVarStmt, CppVarLeakAnalysisProgramClosure2x3(this@CppVarLeakAnalysis))
        assign(uncontrolledFieldStmt, CppVarLeakAnalysisProgramClosure2x4(this@CppVarLeakAnalysis))
        assign(UncontrolledParameter, CppVarLeakAnalysisProgramClosure2x5)
        assign(LeakedParameter, CppVarLeakAnalysisProgramClosure2x6)
        assign(uncontrolledGlobal, CppVarLeakAnalysisProgramClosure2x7)
        incrementalize(mutatedDependentVar, CppVarLeakAnalysisProgramClosure2x8)
        assign(InputRelationsExtra.varInvalidationStmt, CppVarLeakAnalysisProgramClosure2x9)
        assign(privateFieldPT, CppVarLeakAnalysisProgramClosure2x10)
    }
}
