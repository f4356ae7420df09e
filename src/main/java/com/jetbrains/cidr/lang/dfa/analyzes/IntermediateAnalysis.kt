/*
 * Specifies a dataflow analysis in the RML DSL, declaring its input, summary and temp relations
 * and no output relations. The program derives PrivateFieldMustPT from privateFieldPT. It then
 * incrementally maintains inputMustPT, assigns PublicContextFilter and incrementally maintains
 * applicableContext, taking those three bodies from closure classes.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.analyses.comparisonBool
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatementBlock
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class IntermediateAnalysis : DfaAnalysisSpecification() {

    /**
     * Each unary plus registers one relation declaration in this list, in the order written.
     */
    override val input: List<RmlRelationDeclaration> by Declarations {
        +privateFunction
        +contextFilter
        +mergedCallContext
        +dependentVar
        +dependentCondition1
        +dependentCondition2
        +GlobalInputGlobal.placeholderValue
        +modifiedHeapPT
        +inputHeapPT
        +assignedGlobal
        +uncontrolledGlobal
        +GlobalInputGlobal.globalVar
        +GlobalInputGlobal.privateGlobalVar
        +GlobalInputGlobal.constType
        +GlobalInputGlobal.privateField
        +GlobalInputGlobal.globalInitializer
        +GlobalInputGlobal.fieldInitializer
        +comparisonBool
        +binaryExpansion
        +privateFieldPT
        +firstPassProcessedFunction
        +GlobalInputGlobal.callGraph
        +GlobalInputGlobal.functionRedeclaration
        +GlobalInputGlobal.globalFunction
    }

    /**
     * The builder block is empty, so no output relations are declared.
     */
    override val output: List<RmlRelationDeclaration> by Declarations {
    }

    override val summary: List<RmlRelationDeclaration> by Declarations(IntermediateAnalysisSummaryClosure2)

    internal val PublicContextFilter = RmlRelation2<M, K>("PublicContextFilter")

    /** Must points-to relation for private fields. */
    internal val PrivateFieldMustPT = RmlRelation2<F, C>("PrivateFieldMustPT")

    /**
     * Both relations assigned inside this program are declared here as temp rather than as output.
     */
    override val temp: List<RmlRelationDeclaration> by Declarations {
        +PublicContextFilter
        +PrivateFieldMustPT
    }

    override val program: RmlStatementBlock by Program {

        // A pair (f, c) is kept only when every privateFieldPT target c2 of f has the same
        // argument as c. For example, with privateFieldPT holding just (f, c1), the pair (f, c1)
        // is kept. If it also holds (f, c2) and c2's argument differs, f gets no entry.
        assign(PrivateFieldMustPT) { f, c ->
            privateFieldPT(f, c) * forAll { c2: C ->
                privateFieldPT(f, c2).implies(RmlVariableComparisonExpr(c2.argument, c.argument, AttributeBinOp.EQ))
            }
        }

        // The closure is given this analysis instance, so its body can refer to this class's
        // members.
        incrementalize(inputMustPT) { IntermediateAnalysisProgramClosure2x2(this@IntermediateAnalysis).invoke(this) }

        // Unlike the other two closures, IntermediateAnalysisProgramClosure2x3 is passed as an
        // object and takes no analysis instance.
        assign(PublicContextFilter, IntermediateAnalysisProgramClosure2x3)

        incrementalize(applicableContext) { IntermediateAnalysisProgramClosure2x4(this@IntermediateAnalysis).invoke(this) }
}
}

/**
 * These two relations are declared at file level, outside the class, and the program maintains
 * both through incrementalize.
 */
val applicableContext = RmlRelation2<M, K>("ApplicableContext")

val inputMustPT = RmlRelation3<M, N, C>("InputMustPT")
