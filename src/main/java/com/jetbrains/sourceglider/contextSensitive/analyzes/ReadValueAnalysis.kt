/*
 * Declares an RML data-flow analysis that finds the constant values objects may have when read,
 * and the values returned by calls and by methods. Module-level relations get their column domain
 * names from newly created instances of the domain classes. The class lists its input, output and
 * temporary relations, and its program assigns them in a fixed order. Read facts and use
 * information are gathered into temporary relations, and ReadValueUsed2 drives the may-points-to
 * analysis. Results are then filtered so that objects bound to unknown or infinite constants are
 * dropped before the output relations are filled.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlBooleanVar
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlDeclaration
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlStatementBlock
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlDomainType
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4
import kotlin.reflect.full.createInstance

/**
 * Column names come from throwaway instances of O and C, so each domain class needs a constructor
 * that can be called with no arguments, because createInstance throws otherwise.
 */
val ReadValue: RmlRelation2<O, C> = RmlRelation2(
    "ReadValue",
    listOf<RmlDomainType>(O::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val CallReturnValue: RmlRelation2<O, C> = RmlRelation2(
    "CallReturnValue",
    listOf<RmlDomainType>(O::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val FunctionReturnValue: RmlRelation2<M, C> = RmlRelation2(
    "FunctionReturnValue",
    listOf<RmlDomainType>(M::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

/**
 * Four columns, in order S, K, V, C.
 */
val IncomingPTAllQuickDocDebug: RmlRelation4<S, K, V, C> = RmlRelation4(
    "IncomingPTAllQuickDocDebug",
    listOf<RmlDomainType>(
        S::class.createInstance(),
        K::class.createInstance(),
        V::class.createInstance(),
        C::class.createInstance()
    ).map { it.domainTypeName }
)

val OutgoingPTAllQuickDocDebug: RmlRelation4<S, K, V, C> = RmlRelation4(
    "OutgoingPTAllQuickDocDebug",
    listOf<RmlDomainType>(
        S::class.createInstance(),
        K::class.createInstance(),
        V::class.createInstance(),
        C::class.createInstance()
    ).map { it.domainTypeName }
)

class ReadValueAnalysis : DfaAnalysisSpecification() {
    // The may-points-to template's inputs and outputs are declared here because the program later
    // calls mayPointsToAnalysis.
    override val input: List<RmlDeclaration> by Declarations {
        mayPointsToAnalysisTemplateInput()
        mayPointsToAnalysisTemplateOutput()

        +assigned
        +GlobalInput.read
        +GlobalInput.startStmt

        // Use Information
        +valueUsed
        +GlobalInput.leftHandSideOfAssignment
    }

    override val output: List<RmlDeclaration> by Declarations {
        +readValue
        +callReturnValue
        +functionReturnValue
        +incomingPTAllQuickDocDebug
        +outgoingPTAllQuickDocDebug
    }

    // These relations are working state for the program and appear in neither the input nor the
    // output list.
    override val temp: List<RmlDeclaration> by Declarations {
        +ReadValueUsed
        +ReadValueUsed2
        +IncomingReadValue
        +OutgoingReadValue
        +CallPTFilter
    }

    // Defaults to false and is only passed on to mayPointsToAnalysis.
    private val GlobalMode: RmlBooleanVar = option("GlobalMode", false)

    // Internal rather than private so that the closure classes in this package can read these
    // relations, as 2x8 and 2x9 do with CallPTFilter.
    internal val ReadValueUsed = RmlRelation2<S, V>("ReadValueUsed")
    private val ReadValueUsed2 = RmlRelation3<S, S, V>("ReadValueUsed2")
    internal val IncomingReadValue = RmlRelation3<S, V, O>("IncomingReadValue")
    internal val OutgoingReadValue = RmlRelation3<S, V, O>("OutgoingReadValue")
    internal val CallPTFilter = RmlRelation1<O>("CallPTFilter")

    // True where `o` is bound to none of the unknown or infinite constants in `relation`.
    internal fun ExpressionBuilder.makeNotAnyValueFilter(
        relation: RmlRelation2<O, C>,
        o: O,
    ): RmlRelationExpression {
        // Each term is true when o is bound to that constant in relation. The product of the three
        // negations is true only if none of them holds, so a single (o, "+inf") fact excludes o.
        val unknownValue = relation(o, const<C>("unknown const"))
        val negativeInfinity = relation(o, const<C>("-inf"))
        val positiveInfinity = relation(o, const<C>("+inf"))
        return !unknownValue * !negativeInfinity * !positiveInfinity
    }

    // Order matters: each relation is assigned before any later step that reads it.
    override val program: RmlStatementBlock by Program {
        // INPUT
        IncomingReadValue.assign { s, v, o -> GlobalInput.read(s, v, o) }
        // Built from a closure object that takes no analysis reference.
        OutgoingReadValue.assign(
            ReadValueAnalysisProgramClosure2x2)

        // INTERNAL
        incrementalize(arrayOf(ReadValueUsed), ReadValueAnalysisProgramClosure2x3(this@ReadValueAnalysis))
        // Assigned before the call below, which consumes it.
        ReadValueUsed2.assign(ReadValueAnalysisProgramClosure2x4(this@ReadValueAnalysis))

        // Runs the may-points-to template over ReadValueUsed2, using the GlobalMode option.
        mayPointsToAnalysis(ReadValueUsed2, GlobalMode)

        readValue.assign(ReadValueAnalysisProgramClosure2x5(this@ReadValueAnalysis))
        // This second assignment takes pairs from ReadValue and keeps only objects that pass
        // makeNotAnyValueFilter.
        readValue.assign(ReadValueAnalysisProgramClosure2x6(this@ReadValueAnalysis))

        // Must be computed before the two assignments below, because both multiply by
        // CallPTFilter.
        CallPTFilter.assign(
            ReadValueAnalysisProgramClosure2x7(this@ReadValueAnalysis))

        callReturnValue.assign(ReadValueAnalysisProgramClosure2x8(this@ReadValueAnalysis))
        functionReturnValue.assign(ReadValueAnalysisProgramClosure2x9(this@ReadValueAnalysis))

        // TECHNICAL
        incomingPTAllQuickDocDebug.assign(ReadValueAnalysisProgramClosure2x10)
        // Debug relations are filled last, from closures that need no analysis reference.
        outgoingPTAllQuickDocDebug.assign(ReadValueAnalysisProgramClosure2x11)
    }

}
