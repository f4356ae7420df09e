/*
 * Defines a dataflow analysis specification for dereferences, made of top-level relations plus one
 * class. Three relations are declared here: valueDereference over M, K, C and O columns,
 * nullDereferenceLocal over M and O, and arrayIndexExpr over M, K, two C columns and O.
 * DereferenceAnalysis lists its input relations inline and declares no output. Its summary, temp
 * and program declarations come from closure objects that are invoked with a builder.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.potentialNullDereference
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * This sits at top level so DereferenceAnalysisSummaryClosure2 can register it as a summary
 * relation by reference, alongside the two below.
 */
val valueDereference = RmlRelation4("ValueDereference", M::class, K::class, C::class, O::class)

// NULL DEREFERENCE ANALYSIS
val nullDereferenceLocal = RmlRelation2(
  "NullDereferenceLocal",
  M::class,
  O::class
)

// ARRAY INDEX EXPRESSIONS
val arrayIndexExpr = RmlRelation5(
  "ArrayIndexExpr",
  M::class,
  K::class,
  C::class,
  C::class,
  O::class
)

class DereferenceAnalysis : DfaAnalysisSpecification() {
    // Each unary plus adds one relation to the inputs, drawing on GlobalInput, GlobalInputGlobal,
    // InputRelations and other analysis relations.
    override val input by Declarations {
        +GlobalInput.curFunction
        +binaryExpansion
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

    // The block is empty, so no relation is declared as output and the summary holds every
    // relation this class declares itself.
    override val output by Declarations {}

    override val summary by Declarations(DereferenceAnalysisSummaryClosure2)
    override val temp by Declarations(DereferenceAnalysisTempClosure2)
    override val program by Program(DereferenceAnalysisProgramClosure2)
}
