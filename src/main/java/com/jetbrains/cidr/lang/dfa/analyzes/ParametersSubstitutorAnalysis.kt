package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation6
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class ParametersSubstitutorAnalysis : DfaAnalysisSpecification() {
    val input by Declarations {
        +applicableContext
        +GlobalInput.curFunction
        +GlobalInput.returnVarStmt
        +GlobalInput.returnConstStmt
        +GlobalInput.returnExpressionStmt
        +privateFunction
        +functionResultPT
        +GlobalInputGlobal.placeholderValue
        +GlobalInputGlobal.referenceType
        +GlobalInputGlobal.parameter
        +GlobalInput.localVar
        +functionArgumentPT
        +functionInputPT
        +inputMustPT
        +pointerDereferenceExpr
        +valueDereference
        +nullDereferenceLocal
        +fieldValueUsage
        +GlobalInput.load
        +GlobalInput.write
        +allMallocCalls
        +GlobalInputGlobal.thisVar
        +dependentVar
        +GlobalInputGlobal.implicitFunction
        +possibleValues
        +GlobalInputGlobal.field
        +GlobalInputGlobal.union
        +memoryLeakCombined
    }

    val output by Declarations(ParametersSubstitutorAnalysisOutputClosure2)

    private val FunctionResultPTSubstituted =
        RmlRelation1<C>("FunctionResultPTSubstituted")

    private val FunctionArgumentPTSubstituted = RmlRelation5<M, M, K, N, C>(
        "FunctionArgumentPTSubstituted"
    )

    private val FunctionInputPTSubstituted = RmlRelation6<M, M, K, N, C, B>(
        "FunctionInputPTSubstituted"
    )

    private val ReturnStmt =
        RmlRelation2<S, O>("ReturnStmt")

    val summary by Declarations {
        +FunctionArgumentPTSubstituted
        +FunctionInputPTSubstituted
    }

    val temp by Declarations {
        +ReturnStmt
        +FunctionResultPTSubstituted
    }

    val program by Program {

        assign(substitutePlaceholders2, ParametersSubstitutorAnalysisProgramClosure2x1(this@ParametersSubstitutorAnalysis))

        assign(FunctionArgumentPTSubstituted, ParametersSubstitutorAnalysisProgramClosure2x2)

        assign(FunctionInputPTSubstituted, ParametersSubstitutorAnalysisProgramClosure2x3)

        assign(FunctionResultPTSubstituted, ParametersSubstitutorAnalysisProgramClosure2x4)

        assign(constantParameter, ParametersSubstitutorAnalysisProgramClosure2x5(this@ParametersSubstitutorAnalysis))

        assign(constantFunctionResult, ParametersSubstitutorAnalysisProgramClosure2x6(this@ParametersSubstitutorAnalysis))

        assign(deletedPointerUsage, ParametersSubstitutorAnalysisProgramClosure2x7)

        assign(deletedFieldUsage, ParametersSubstitutorAnalysisProgramClosure2x8)

        assign(nullDereference, ParametersSubstitutorAnalysisProgramClosure2x9)

        assign(notInitializedFieldUsage, ParametersSubstitutorAnalysisProgramClosure2x10)

        assign(ReturnStmt, ParametersSubstitutorAnalysisProgramClosure2x11)

        assign(memoryLeak, ParametersSubstitutorAnalysisProgramClosure2x12(this@ParametersSubstitutorAnalysis))
        assign(leakedMemoryAllocation, ParametersSubstitutorAnalysisProgramClosure2x13)
    }
}
