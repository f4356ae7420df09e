package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlDeclaration
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlStatementBlock
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4

class ArrayIndexOutOfBoundsAnalysis(

) : DfaAnalysisSpecification() {
    override val input: List<RmlDeclaration> by Declarations {
        +`GlobalInput`.allocDispatcher

        +heapInsensitiveConstant

        +`GlobalInput`.arrayVarIndexExpr
        +`GlobalInput`.arrayConstIndexExpr
        +`GlobalInput`.arrayVar
        +`GlobalInput`.arrayExpr

        +`GlobalInput`.newArrayVarLengthExpr
        +`GlobalInput`.newArrayConstLengthExpr

        +incomingPTAll
        +`GlobalInput`.integerConstant
        +reached

        +complexVariable

        +`GlobalInput`.varMutation
    }

    override val output: List<RmlDeclaration> by Declarations {
        +arrayIndexOutOfBounds
        +arraySomeIndexOutOfBounds
    }

    internal val ArrayIndexExpr = RmlRelation4<S, K, C, O>(
        "ArrayIndexExpr"
    )

    internal val ArrayIndexRefinedExpr = RmlRelation4<S, K, C, O>(
        "ArrayIndexRefinedExpr"
    )

    internal val ArrayLength = RmlRelation2<C, C>(
        "ArrayLength"
    )

    internal val ArrayBadIndices = RmlRelation2<C, C>(
        "ArrayBadIndices"
    )

    internal val Infinity = RmlRelation1<C>(
        "Infinity"
    )

    override val temp: List<RmlDeclaration> by Declarations {
        +Infinity

        +ArrayIndexExpr
        +ArrayIndexRefinedExpr
        +ArrayLength
        +ArrayBadIndices
    }

    override val program: RmlStatementBlock by Program {

        assign(Infinity) { c ->
            (c equals const<C>("-inf")) + (c equals const<C>("+inf"))
        }

        assign(ArrayIndexExpr, ArrayIndexOutOfBoundsAnalysisProgramClosure2x2)
        assign(ArrayIndexRefinedExpr, ArrayIndexOutOfBoundsAnalysisProgramClosure2x3)
        assign(ArrayLength, ArrayIndexOutOfBoundsAnalysisProgramClosure2x4)
        assign(ArrayBadIndices, ArrayIndexOutOfBoundsAnalysisProgramClosure2x5(this@ArrayIndexOutOfBoundsAnalysis))
        assign(arrayIndexOutOfBounds, ArrayIndexOutOfBoundsAnalysisProgramClosure2x6(this@ArrayIndexOutOfBoundsAnalysis))
        assign(arraySomeIndexOutOfBounds, ArrayIndexOutOfBoundsAnalysisProgramClosure2x7(this@ArrayIndexOutOfBoundsAnalysis))
        assign(arrayIndexOutOfBounds, ArrayIndexOutOfBoundsAnalysisProgramClosure2x8(this@ArrayIndexOutOfBoundsAnalysis))
    }
}
