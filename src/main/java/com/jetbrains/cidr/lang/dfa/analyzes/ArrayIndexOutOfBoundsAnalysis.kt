/*
 * Declares a data-flow analysis that flags array accesses whose index can fall outside the array's
 * length. It reads the current function, placeholder values, the array index expressions and
 * lengths, the applicable contexts and the substituted placeholders. It writes two relations: one
 * ties each access to its bad index and to the function that index came from, and the other holds
 * the access alone. Its program fills five temporary relations in sequence before the outputs, and
 * it assigns arrayIndexOutOfBounds twice.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatementBlock
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// (array access, out-of-bounds index, function the index came from: the current one or a caller)
val arrayIndexOutOfBounds = RmlRelation3<O, C, M>("ArrayIndexOutOfBounds")
/**
 * One column only, the access, without the index or the function it came from.
 */
val arraySomeIndexOutOfBounds = RmlRelation1<O>("ArraySomeIndexOutOfBounds")

/**
 * Takes no arguments; all its behaviour lies in the declared relations and the program.
 */
class ArrayIndexOutOfBoundsAnalysis(

) : DfaAnalysisSpecification() {
    // These are the relations the program reads, so the analyses producing them must come earlier
    // in the run.
    override val input: List<RmlRelationDeclaration> by Declarations {
        +GlobalInput.curFunction
        +GlobalInputGlobal.placeholderValue

        +arrayIndexExpr
        +arrayLength
        +applicableContext
        +substitutePlaceholders2
    }

    // Only these two relations leave the analysis; the temporaries below do not.
    override val output: List<RmlRelationDeclaration> by Declarations {
        +arrayIndexOutOfBounds
        +arraySomeIndexOutOfBounds
    }

    // (context, array, index, array access, function the index came from); the index of arrayIndexExpr with its placeholders substituted
    internal val ArrayIndexExpr = RmlRelation5<K, C, C, O, M>(
        "ArrayIndexSubstitutedExpr"
    )

    // Has the same five columns as ArrayIndexExpr and is assigned right after it.
    internal val ArrayIndexRefinedExpr = RmlRelation5<K, C, C, O, M>(
        "ArrayIndexRefinedExpr"
    )

    // lengths of the arrays of the current function
    internal val ArrayLength = RmlRelation2<C, C>(
        "ArrayLocalLength"
    )

    // A two-column relation of constants, filled after the local lengths and before both outputs.
    internal val ArrayBadIndices = RmlRelation2<C, C>(
        "ArrayBadIndices"
    )

    // Holds string constants naming the unbounded ends of a range.
    internal val Infinity = RmlRelation1<C>(
        "Infinity"
    )

    override val temp: List<RmlRelationDeclaration> by Declarations {
        +Infinity

        +ArrayIndexExpr
        +ArrayIndexRefinedExpr
        +ArrayLength
        +ArrayBadIndices
    }

    override val program: RmlStatementBlock by Program {

        // The union of two equalities, so Infinity holds exactly "-inf" and "+inf".
        assign(Infinity) { c ->
            (c equals const<C>("-inf")) + (c equals const<C>("+inf"))
        }

        // The temporaries are assigned top to bottom, so each closure can use the relations filled
        // above it.
        assign(ArrayIndexExpr, ArrayIndexOutOfBoundsAnalysisProgramClosure2x2)
        assign(ArrayIndexRefinedExpr, ArrayIndexOutOfBoundsAnalysisProgramClosure2x3(this@ArrayIndexOutOfBoundsAnalysis))
        assign(ArrayLength, ArrayIndexOutOfBoundsAnalysisProgramClosure2x4)
        assign(ArrayBadIndices, ArrayIndexOutOfBoundsAnalysisProgramClosure2x5(this@ArrayIndexOutOfBoundsAnalysis))
        // arrayIndexOutOfBounds is assigned here and again at the end, with
        // arraySomeIndexOutOfBounds computed in between.
        assign(arrayIndexOutOfBounds, ArrayIndexOutOfBoundsAnalysisProgramClosure2x6(this@ArrayIndexOutOfBoundsAnalysis))
        assign(arraySomeIndexOutOfBounds, ArrayIndexOutOfBoundsAnalysisProgramClosure2x7(this@ArrayIndexOutOfBoundsAnalysis))
        // This second assignment comes after arraySomeIndexOutOfBounds, so its closure can read
        // that relation.
        assign(arrayIndexOutOfBounds, ArrayIndexOutOfBoundsAnalysisProgramClosure2x8(this@ArrayIndexOutOfBoundsAnalysis))
    }
}
