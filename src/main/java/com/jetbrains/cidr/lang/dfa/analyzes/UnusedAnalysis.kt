/*
 * Finds values written but never used, variables never used, and variables never read.
 * WriteReachable is computed incrementally first, and unusedValue is derived from it.
 * unusedVariable and variableNotRead are each assigned twice, and UnusedBinding is filled between
 * their two assignments. The extension functions at the end of the file give the shared conditions
 * for reference-type variables, const-type variables and variables a by-reference lambda capture
 * may use.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal
import kotlin.reflect.full.createInstance

/**
 * Each domain type name comes from an instance made by reflection, so O and V need a constructor
 * that takes no arguments.
 */
val unusedValue = RmlRelation1<O>("UnusedValue", listOf(O::class.createInstance()).map(RmlDomainType::domainTypeName))
val unusedVariable = RmlRelation1<V>("UnusedVariable", listOf(V::class.createInstance()).map(RmlDomainType::domainTypeName))

val variableNotRead = RmlRelation1<V>(
    "VariableNotRead",
    listOf<RmlDomainType>(V::class.createInstance()).map(RmlDomainType::domainTypeName)
)

class UnusedAnalysis : DfaAnalysisSpecification() {

    // Temporary Relations

    /**
     * Holds (s, v, o) when a write of the value o to the variable v reaches the statement s.
     */
    internal val WriteReachable = RmlRelation3<S, V, O>("WriteReachable")


    // Temporary relation over occurrences, assigned by closure 2x5 before the second
    // unusedVariable assignment.
    internal val UnusedBinding = RmlRelation1<O>("UnusedBinding")

    // Input Relations

    override val input by Declarations {
        +GlobalInput.write
        +GlobalInput.implicitRead
        +GlobalInput.read
        +GlobalInput.declRefExpr
        +GlobalInput.localVar
        +GlobalInputGlobal.constType
        +GlobalInput.lambdaDefaultCaptureByRef
        +GlobalInput.templateValueParameter
        +GlobalInputGlobal.parameter
        +GlobalInput.bindingDecl
        +GlobalInput.getVarReferenceExpression
        +GlobalInputGlobal.referenceType
        +varType
        +reached
        +jump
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
        // Runs first: closure 2x2 receives the instance and may read WriteReachable.
        incrementalize(WriteReachable, UnusedAnalysisProgramClosure2x1(this@UnusedAnalysis))
        assign(unusedValue, UnusedAnalysisProgramClosure2x2(this@UnusedAnalysis))
        assign(unusedVariable, UnusedAnalysisProgramClosure2x3)
        assign(variableNotRead, UnusedAnalysisProgramClosure2x4)
        assign(UnusedBinding, UnusedAnalysisProgramClosure2x5)
        // Second assignment of unusedVariable, placed after UnusedBinding so that this closure can
        // read it through the instance.
        assign(unusedVariable, UnusedAnalysisProgramClosure2x6(this@UnusedAnalysis))
        assign(variableNotRead, UnusedAnalysisProgramClosure2x7)
    }
}

// Variables of a reference type
internal fun ExpressionBuilder.referenceTypeVariable(v: V): RmlRelationExpression =
    exist { t: T -> varType(v, t) * GlobalInputGlobal.referenceType(t) }

// Variables of a const type
internal fun ExpressionBuilder.constVariable(v: V): RmlRelationExpression =
    exist { t: T -> varType(v, t) * GlobalInputGlobal.constType(t) }

// Local variables of the current function a lambda may capture by reference
internal fun ExpressionBuilder.outerScopeVarUse(v: V): RmlRelationExpression =
    GlobalInput.localVar(v, some) * exist { s: S -> GlobalInput.lambdaDefaultCaptureByRef(s) }
