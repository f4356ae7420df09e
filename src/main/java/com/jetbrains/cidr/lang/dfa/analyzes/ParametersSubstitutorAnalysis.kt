/*
 * Declares a relational dataflow analysis as data: named, typed relations, plus a program that
 * binds each derived relation to a closure that computes it. The class lists its input relations,
 * its output set, the relations kept as summaries and those held only temporarily, then the
 * assignments in a fixed order. The public top-level relations at the end can be referenced from
 * other files, and the assignments in this class are what fill them.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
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
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation6
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class ParametersSubstitutorAnalysis : DfaAnalysisSpecification() {
    /**
     * Each unary plus registers one relation as input to this analysis, whether it comes from
     * GlobalInput, GlobalInputGlobal or is an unqualified name, so adding an input means adding
     * one line here.
     */
    override val input by Declarations {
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

    /**
     * Output comes from a separate declarations object rather than an inline block, so its members
     * are not listed in this class.
     */
    override val output by Declarations(ParametersSubstitutorAnalysisOutputClosure2)

    /**
     * The string passed to each constructor is the relation's name, and the type parameters fix
     * its arity; this one has a single C column.
     */
    internal val FunctionResultPTSubstituted =
        RmlRelation1<C>("FunctionResultPTSubstituted")

    /**
     * Five columns, in the order M, M, K, N, C; the six-column input variant below adds a trailing
     * B.
     */
    internal val FunctionArgumentPTSubstituted = RmlRelation5<M, M, K, N, C>(
        "FunctionArgumentPTSubstituted"
    )

    internal val FunctionInputPTSubstituted = RmlRelation6<M, M, K, N, C, B>(
        "FunctionInputPTSubstituted"
    )

    /**
     * Pairs an S with an O, and is declared as temp below.
     */
    internal val ReturnStmt =
        RmlRelation2<S, O>("ReturnStmt")

    /**
     * Only the argument and input substitution relations are kept as summaries; the result variant
     * is not.
     */
    override val summary by Declarations {
        +FunctionArgumentPTSubstituted
        +FunctionInputPTSubstituted
    }

    /**
     * Both temp relations are assigned in the program but left out of summary.
     */
    override val temp by Declarations {
        +ReturnStmt
        +FunctionResultPTSubstituted
    }

    override val program by Program {

        // Closures 2x1, 2x5, 2x6 and 2x12 are constructed with this analysis instance; every other
        // closure is referenced as it stands, without construction.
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
        // leakedMemoryAllocation is assigned right after memoryLeak, and the two share the same O,
        // M column types.
        assign(leakedMemoryAllocation, ParametersSubstitutorAnalysisProgramClosure2x13)
    }
}

/**
 * These relations are public and do not appear in the input, summary or temp lists; the assign
 * calls above bind their contents.
 */
val constantParameter: RmlRelation2<V, C> = RmlRelation2("ConstantParameter")
val constantFunctionResult: RmlRelation2<M, C> = RmlRelation2("ConstantFunctionResult")
val substitutePlaceholders2: RmlRelation5<K, C, C, M, B> = RmlRelation5("SubstitutePlaceholders2")

/**
 * Every usage relation from here on starts with an O column and ends with an M column; the
 * three-column ones put a V or an F between them.
 */
val deletedPointerUsage: RmlRelation3<O, V, M> = RmlRelation3("DeletedPointerUsage")
val deletedFieldUsage: RmlRelation3<O, F, M> = RmlRelation3("DeletedFieldUsage")
val nullDereference: RmlRelation2<O, M> = RmlRelation2("NullDereference")
val notInitializedFieldUsage: RmlRelation3<O, F, M> = RmlRelation3("NotInitializedFieldUsage")
val memoryLeak: RmlRelation2<O, M> = RmlRelation2("MemoryLeak")
val leakedMemoryAllocation: RmlRelation2<O, M> = RmlRelation2("LeakedMemoryAllocation")
