package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3

class UnusedAnalysis : DfaAnalysisSpecification() {

    // Temporary Relations

    /**
     * Holds (s, v, o) when a write of the value o to the variable v reaches the statement s.
     */
    internal val WriteReachable = RmlRelation3<S, V, O>("WriteReachable")


    internal val UnusedBinding = RmlRelation1<O>("UnusedBinding")

    // Input Relations

    override val input by Declarations {
        +GlobalInput.write
        +GlobalInput.privateField
        +GlobalInput.exitStmt
        +GlobalInput.externalCall
        +GlobalInput.startStmt
        +GlobalInput.implicitRead
        +GlobalInput.read
        +GlobalInput.declRefExpr
        +GlobalInput.globalConstant
        +GlobalInput.constVariable
        +GlobalInput.outerScopeVarUse
        +GlobalInput.templateValueParameter
        +GlobalInput.parameter
        +GlobalInput.bindingDecl
        +GlobalInput.getReferenceExpression
        +GlobalInput.referenceTypeVariable
        +GlobalInput.methodWithCFG
        +reached
        +jump
        +globalJump
        +functionStatement
    }

    override val output by Declarations {
        +unusedValue
        +unusedVariable
        +variableNotRead
    }

    override val temp by Declarations {
        +WriteReachable
        +UnusedBinding
    }

    override val program by Program {
        incrementalize(WriteReachable, UnusedAnalysisProgramClosure2x1(this@UnusedAnalysis))
        assign(unusedValue, UnusedAnalysisProgramClosure2x2(this@UnusedAnalysis))
        assign(unusedVariable, UnusedAnalysisProgramClosure2x3)
        assign(variableNotRead, UnusedAnalysisProgramClosure2x4)
        assign(UnusedBinding, UnusedAnalysisProgramClosure2x5)
        assign(unusedVariable, UnusedAnalysisProgramClosure2x6(this@UnusedAnalysis))
        assign(variableNotRead, UnusedAnalysisProgramClosure2x7)
    }
}
