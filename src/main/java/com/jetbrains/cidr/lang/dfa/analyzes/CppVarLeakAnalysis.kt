/*
 * Defines a relational data-flow analysis: six package-level relations plus four class members,
 * grouped into input, output, summary and temp declarations, and a program of rules that fills
 * them. Each rule body comes from a separate closure. The program registers its steps top to
 * bottom. A relation filled by one step can be read by a later one: uncontrolledGlobal is assigned
 * before the varInvalidationStmt rule that joins on it.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.InputRelationsExtra
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * These relations are top-level, so other files in the package can use them directly. The 2x9 rule
 * reads uncontrolledGlobal this way.
 */
val leakedConst: RmlRelation1<C> = RmlRelation1("LeakedConst")

val leakedVar: RmlRelation1<V> = RmlRelation1("LeakedVar")

val mutatedDependentVar: RmlRelation2<S, N> = RmlRelation2("MutatedDependentVar")

val uncontrolledFieldStmt: RmlRelation3<S, V, F> = RmlRelation3("UncontrolledFieldStmt")

/**
 * Listed as a summary relation and written by the closure 2x7 step. The varInvalidationStmt rule
 * later joins it with callExpression.
 */
val uncontrolledGlobal: RmlRelation2<M, V> = RmlRelation2("UncontrolledGlobal")

val privateFieldPT: RmlRelation2<F, C> = RmlRelation2("PrivateFieldPT")

class CppVarLeakAnalysis : DfaAnalysisSpecification() {

    // Entries without a qualifier are package-level relations. The rest come from InputRelations,
    // GlobalInput and GlobalInputGlobal.
    override val input by Declarations {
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

    // Two outputs are shared InputRelationsExtra relations rather than ones declared here.
    override val output by Declarations {
        +leakedConst
        +leakedVar
        +mutatedDependentVar
        +uncontrolledFieldStmt
        +InputRelationsExtra.uncontrolledVarStmt
        +InputRelationsExtra.varInvalidationStmt
    }

    // UncontrolledParameter and LeakedParameter are class members declared below. The other two
    // summaries are package-level.
    override val summary by Declarations {
        +uncontrolledGlobal
        +UncontrolledParameter
        +LeakedParameter
        +privateFieldPT
    }

    internal val UncontrolledParameter = RmlRelation2<M, N>("UncontrolledParameter")
    internal val LeakedParameter = RmlRelation2<M, N>("LeakedParameter")
    // JumpTC and CallArgumentLeak appear only in temp, not in output or summary.
    internal val JumpTC = RmlRelation2<S, S>("JumpTC")
    internal val CallArgumentLeak = RmlRelation2<O, N>("CallArgumentLeak")

    override val temp by Declarations {
        +JumpTC
        +CallArgumentLeak
    }

    override val program by Program {
        // The first four closures are built with this analysis instance. The later ones are passed
        // as plain values.
        incrementalize(JumpTC, CppVarLeakAnalysisProgramClosure2x1(this@CppVarLeakAnalysis))
        // One incrementalize call fills two relations, leakedVar and leakedConst, from a single
        // closure.
        incrementalize(leakedVar, leakedConst, CppVarLeakAnalysisProgramClosure2x2(this@CppVarLeakAnalysis))
        assign(InputRelationsExtra.uncontrolledVarStmt, CppVarLeakAnalysisProgramClosure2x3(this@CppVarLeakAnalysis))
        assign(uncontrolledFieldStmt, CppVarLeakAnalysisProgramClosure2x4(this@CppVarLeakAnalysis))
        // UncontrolledParameter and LeakedParameter are the two summaries the class declares
        // itself.
        assign(UncontrolledParameter, CppVarLeakAnalysisProgramClosure2x5)
        assign(LeakedParameter, CppVarLeakAnalysisProgramClosure2x6)
        assign(uncontrolledGlobal, CppVarLeakAnalysisProgramClosure2x7)
        incrementalize(mutatedDependentVar, CppVarLeakAnalysisProgramClosure2x8)
        // This step comes after uncontrolledGlobal is assigned, because its 2x9 rule reads that
        // summary.
        assign(InputRelationsExtra.varInvalidationStmt, CppVarLeakAnalysisProgramClosure2x9)
        assign(privateFieldPT, CppVarLeakAnalysisProgramClosure2x10)
    }
}
