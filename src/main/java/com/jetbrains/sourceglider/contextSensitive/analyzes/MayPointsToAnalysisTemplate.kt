/*
 * Declares the typed relations of an RML program, lists the relations it reads and the ones it
 * produces, and builds the statement that computes them. The two DeclarationBuilder extensions
 * only enumerate relations with unary plus. mayPointsToAnalysis, a StatementBlockBuilder
 * extension, wraps a loop over a closure object in incrementalize for seven of the declared
 * relations. Each relation is an RmlRelation with fixed type arguments, built from a string that
 * repeats its Kotlin name, and every relation declared here appears in the output list.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.P
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlBooleanVar
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.DeclarationBuilder
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

/**
 * Has the same RmlRelation4<S, K, V, C> type arguments as OutgoingPTAll, CumulativePT,
 * IncomingPTAllCumulative and AssignmentFromConstAll. It is one of the seven relations
 * incrementalized in mayPointsToAnalysis.
 */
val IncomingPTAll = RmlRelation4<S, K, V, C>("IncomingPTAll")

val CallPT = RmlRelation2<O, C>("CallPT")
/**
 * ConditionHoldsCumulative, ConditionHolds and the four condition relations declared below
 * MayNotAliased all use the same RmlRelation4<S, K, O, B> type arguments.
 */
val ConditionHoldsCumulative = RmlRelation4<S, K, O, B>("ConditionHoldsCumulative")
val Reached = RmlRelation2<S, K>("Reached")
val ConditionHolds = RmlRelation4<S, K, O, B>("ConditionHolds")
val OutgoingPTAll = RmlRelation4<S, K, V, C>("OutgoingPTAll")
val ComparisonWithConstNode = RmlRelation4<S, V, C, P>("ComparisonWithConstNode")
val ComparisonWithConstNodeFilter = RmlRelation3<S, V, C>("ComparisonWithConstNodeFilter")
val CumulativeReached = RmlRelation2<S, K>("CumulativeReached")
val CumulativePT = RmlRelation4<S, K, V, C>("CumulativePT")
val FunctionStatementWithContext = RmlRelation4<M, O, S, K>("FunctionStatementWithContext")
val CumulativeCallPT = RmlRelation2<O, C>("CumulativeCallPT")
val StartStmt2 = RmlRelation4<M, O, S, K>("StartStmt2")
val FunctionWithMissingReturn = RmlRelation1<M>("FunctionWithMissingReturn")
val ReachedPrev = RmlRelation3<S, S, K>("ReachedPrev")
val ComparisonWithVarBranch = RmlRelation4<S, V, V, P>("ComparisonWithVarBranch")
val ComparisonWithConstNodeFilterCumulative = RmlRelation3<S, V, C>("ComparisonWithConstNodeFilterCumulative")
val EqualityToConstNodeFilter = RmlRelation3<S, V, C>("EqualityToConstNodeFilter")
val NonEqualityToConstNodeFilter = RmlRelation3<S, V, C>("NonEqualityToConstNodeFilter")

val IncomingPTAllCumulative = RmlRelation4<S, K, V, C>("IncomingPTAllCumulative")
val PTFilter = RmlRelation3<S, V, C>("PTFilter")
val FieldsPT = RmlRelation2<V, C>("FieldsPT")

/**
 * Both alias relations put two V columns after the S and K columns, in place of the V, C pair of
 * the PT relations.
 */
val MayAliased = RmlRelation4<S, K, V, V>("MayAliased")
val MayNotAliased = RmlRelation4<S, K, V, V>("MayNotAliased")

val ConstConditionHolds = RmlRelation4<S, K, O, B>("ConstConditionHolds")
val VarConditionHolds = RmlRelation4<S, K, O, B>("VarConditionHolds")
val CallConditionHolds = RmlRelation4<S, K, O, B>("CallConditionHolds")
val ComparisonConditionHolds = RmlRelation4<S, K, O, B>("ComparisonConditionHolds")

val MallocCallWithDispatcher = RmlRelation1<C>("MallocCallWithDispatcher")

val AssignmentFromConstAll = RmlRelation4<S, K, V, C>("AssignmentFromConstAll")

/**
 * Lists the relations the analysis consumes. Most come from GlobalInput. Nine names have no
 * GlobalInput prefix and are not imported, so they resolve within this package: ReturnAllocStmt,
 * CallAllocArgument, HeapInsensitiveConstant, UncontrolledFields, Jump, ComplexVariable,
 * HasReferences, OutgoingMustAliased and FieldFlow. None of the relations declared in this file
 * appears here.
 */
fun DeclarationBuilder.mayPointsToAnalysisTemplateInput() {
    +GlobalInput.AssignmentFromVar
    +GlobalInput.AssignmentFromCall
    +GlobalInput.AssignmentFromCondition
    +GlobalInput.EqualityToConstCondition
    +GlobalInput.NonEqualityToConstCondition
    +GlobalInput.EqualityToVarCondition
    +GlobalInput.NonEqualityToVarCondition
    +GlobalInput.EqualityToCallCondition
    +GlobalInput.NonEqualityToCallCondition
    +GlobalInput.EqualityToConstCallCondition
    +GlobalInput.NonEqualityToConstCallCondition
    +GlobalInput.ComparisonWithConstCondition
    +GlobalInput.ComparisonWithVarCondition
    +GlobalInput.ConditionalJump
    +GlobalInput.UnconditionalJump
    +GlobalInput.ConditionStatement
    +GlobalInput.GlobalStmt
    +GlobalInput.ImplicitCatch
    +GlobalInput.ArrayVar
    +GlobalInput.ExitStmt
    +GlobalInput.ReturnVarStmt
    +GlobalInput.ReturnConstStmt
    +GlobalInput.ReturnCallStmt
    +GlobalInput.ReturnConditionStmt
    +GlobalInput.ReturnExpressionStmt
    +ReturnAllocStmt
    +GlobalInput.CallExpression
    +GlobalInput.CallVarArgument
    +GlobalInput.CallConstArgument
    +GlobalInput.CallCallArgument
    +GlobalInput.CallConditionArgument
    +GlobalInput.CallExprArgument
    +CallAllocArgument
    +GlobalInput.ExternalCall
    +GlobalInput.UnresolvedCall
    +GlobalInput.IntegerConstant
    +HeapInsensitiveConstant
    +GlobalInput.ReferenceTypeVariable
    +GlobalInput.Parameter
    +GlobalInput.PrivateField
    +GlobalInput.VirtualFunction
    +GlobalInput.ConstVariable
    +UncontrolledFields
    +GlobalInput.StringLiteral
    +Jump
    +ComplexVariable
    +GlobalInput.UnsignedIntTypeVariable
    +HasReferences
    +OutgoingMustAliased
    +FieldFlow
    +GlobalInput.BoolToInt
}

/**
 * Lists all thirty relations declared above, one entry each, including the cumulative and filter
 * relations that mayPointsToAnalysis leaves out of incrementalize. A relation added above but not
 * here would break this one-to-one match.
 */
fun DeclarationBuilder.mayPointsToAnalysisTemplateOutput() {
    +OutgoingPTAll
    +ComparisonWithConstNode
    +ComparisonWithConstNodeFilter
    +CumulativeReached
    +CumulativePT
    +FunctionStatementWithContext
    +CallPT
    +CumulativeCallPT
    +StartStmt2
    +FunctionWithMissingReturn
    +ReachedPrev
    +ComparisonWithVarBranch
    +ComparisonWithConstNodeFilterCumulative
    +EqualityToConstNodeFilter
    +NonEqualityToConstNodeFilter
    +IncomingPTAll
    +IncomingPTAllCumulative
    +PTFilter
    +FieldsPT
    +MayAliased
    +MayNotAliased

    +ConstConditionHolds
    +VarConditionHolds
    +CallConditionHolds
    +ComparisonConditionHolds
    +MallocCallWithDispatcher

    +AssignmentFromConstAll

    +ConditionHolds
    +ConditionHoldsCumulative
    +Reached
}

/**
 * Neither parameter is read in this body; both are only forwarded to the closure that the loop
 * runs.
 */
fun StatementBlockBuilder.mayPointsToAnalysis(ValueUsed: RmlRelation3<S, S, V>, GlobalMode: RmlBooleanVar) {
    // Only these seven of the thirty output relations are handed to incrementalize, and the spread
    // operator passes the array as its vararg argument.
    val relations = arrayOf(IncomingPTAll, OutgoingPTAll, Reached, CallPT, ConditionHolds, ComparisonWithConstNode, ComparisonWithConstNodeFilter)
    incrementalize(*relations) {
        // The closure receives GlobalMode first and ValueUsed second, which is the reverse of this
        // function's parameter order.
        loop(MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1(GlobalMode, ValueUsed))
    }
}
