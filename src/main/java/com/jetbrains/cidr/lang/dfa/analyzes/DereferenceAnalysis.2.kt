package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.potentialNullDereference
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class DereferenceAnalysis : DfaAnalysisSpecification() {
    val input by Declarations {
        +GlobalInput.curFunction
        +GlobalInput.arrayConstIndexExpr
        +GlobalInput.arrayVarIndexExpr
        +GlobalInput.arrayVar
        +GlobalInput.arrayExpr
        +GlobalInput.localVar
        +GlobalInputGlobal.recordType
        +GlobalInput.varMutation
        +InputRelations.varDereference
        +GlobalInputGlobal.placeholderValue

        +dependentCondition1
        +dependentCondition
        +nullablePointer

        +incomingPT
        +reached

        +potentialNullDereference
    }

    val output by Declarations {}

    val summary by Declarations(DereferenceAnalysisSummaryClosure2)
    val temp by Declarations(DereferenceAnalysisTempClosure2)
    val program by Program(DereferenceAnalysisProgramClosure2)
}
