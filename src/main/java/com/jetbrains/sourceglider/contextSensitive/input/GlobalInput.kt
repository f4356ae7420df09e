/*
 * Declares one process-wide holder of typed relation slots, each a private lateinit property. Each
 * slot's RmlRelationN type fixes how many columns it has and the type of each column. Because the
 * holder is a Kotlin object, every slot exists once and is shared by all code that reaches it.
 * Because each slot is private, only members of GlobalInput can assign or read it, and reading one
 * before it is assigned throws UninitializedPropertyAccessException.
 */
package com.jetbrains.sourceglider.contextSensitive.input

import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation5

/**
 * The object is built on first access, and the slots start out unassigned rather than as empty
 * relations, so assignment must come before any read.
 */
object GlobalInput {
    // core relations
    private lateinit var AssignmentFromVar: RmlRelation3<S, V, V>
    private lateinit var AssignmentFromExpression: RmlRelation3<S, V, O>
    private lateinit var AssignmentFromConstant: RmlRelation3<S, V, C>
    /**
     * Five columns is the widest arity used in this object, shared only with the two comparison
     * slots further down.
     */
    private lateinit var AssignmentFromLocalReference: RmlRelation5<S, V, V, O, B>
    private lateinit var AssignmentFromCall: RmlRelation3<S, V, O>

    private lateinit var AssignmentFromCondition: RmlRelation3<S, V, O>
    private lateinit var GlobalAssignmentFromVar: RmlRelation4<S, V, O, B>
    private lateinit var GlobalAssignmentFromLocalRef: RmlRelation3<S, V, O>

    /**
     * This slot and the next have identical column types, so nothing in the types stops a tuple
     * meant for one from being stored in the other; the same holds for each equality and
     * non-equality pair below.
     */
    private lateinit var EqualityToConstCondition: RmlRelation4<O, B, V, C>
    private lateinit var NonEqualityToConstCondition: RmlRelation4<O, B, V, C>

    private lateinit var EqualityToVarCondition: RmlRelation4<O, B, V, V>
    private lateinit var NonEqualityToVarCondition: RmlRelation4<O, B, V, V>
    private lateinit var EqualityToCallCondition: RmlRelation4<O, B, V, O>
    private lateinit var NonEqualityToCallCondition: RmlRelation4<O, B, V, O>
    /**
     * Unlike the earlier pairs, this pair has C in its third column where the others have V.
     */
    private lateinit var EqualityToConstCallCondition: RmlRelation4<O, B, C, O>
    private lateinit var NonEqualityToConstCallCondition: RmlRelation4<O, B, C, O>

    /**
     * The last column is typed P, the same type that both columns of ReversedComparison use, so
     * those relations can be matched on it.
     */
    private lateinit var ComparisonWithConstCondition: RmlRelation5<O, B, V, C, P>
    private lateinit var ComparisonWithVarCondition: RmlRelation5<O, B, V, V, P>
    private lateinit var ReversedComparison: RmlRelation2<P, P>


    /**
     * The first two columns are both S, so one row links two statement-typed values, and O and B
     * follow as in the condition slots.
     */
    private lateinit var ConditionalJump: RmlRelation4<S, S, O, B>
    private lateinit var UnconditionalJump: RmlRelation2<S, S>
    private lateinit var ConditionStatement: RmlRelation2<S, O>

    /**
     * Both columns are typed I, the type that StartNode, ExitNode, ContextInfo and the loop slots
     * also use, so these relations can be joined on it.
     */
    private lateinit var NodeJump: RmlRelation2<I, I>


    /**
     * The fourth column, K, is the same type as the middle column of AllocDispatcher.
     */
    private lateinit var StartStmt: RmlRelation4<M, O, S, K>
    private lateinit var ExitStmt: RmlRelation2<M, S>

    private lateinit var StartNode: RmlRelation2<M, I>
    private lateinit var ExitNode: RmlRelation2<M, I>

    /**
     * Single-column slots such as this one hold sets of values of one type rather than tuples.
     */
    private lateinit var HasErrors : RmlRelation1<M>

    private lateinit var MethodWithCFG: RmlRelation1<M>
    private lateinit var GlobalStmt: RmlRelation1<S>
    private lateinit var ShortCuttedBranch: RmlRelation1<O>
    private lateinit var SwitchCondition: RmlRelation1<O>

    private lateinit var ContextInfo: RmlRelation2<I, S>
    private lateinit var ImplicitCatch: RmlRelation2<M, S>

    private lateinit var GetReferenceExpression: RmlRelation2<S, V>
    private lateinit var DereferenceExpression: RmlRelation3<S, V, O>

    private lateinit var ArrayVarIndexExpr: RmlRelation3<S, V, O>
    private lateinit var ArrayConstIndexExpr: RmlRelation3<S, C, O>

    private lateinit var ArrayVar: RmlRelation2<V, O>
    private lateinit var ArrayExpr: RmlRelation2<C, O>

    private lateinit var NewArrayVarLengthExpr: RmlRelation3<S, C, V>
    private lateinit var NewArrayConstLengthExpr: RmlRelation2<C, C>

    private lateinit var DeleteExpression: RmlRelation3<S, V, O>

    private lateinit var MallocCall: RmlRelation1<C>

    private lateinit var AllocDispatcher: RmlRelation3<C, K, C>
    private lateinit var HeapSensitiveConstant: RmlRelation1<C>

    private lateinit var StatementRange: RmlRelation3<M, I, O>

    private lateinit var ConstantObject: RmlRelation2<C, O>
    private lateinit var BoolToInt: RmlRelation2<B, C>
    private lateinit var IntegerConstant: RmlRelation1<C>
    /**
     * The second column uses type STR, which no other slot in this object uses.
     */
    private lateinit var StringLiteral: RmlRelation2<C, STR>

    private lateinit var VoidFunction: RmlRelation1<M>
    private lateinit var NoReturnFunction: RmlRelation1<M>

    private lateinit var ReturnVarStmt: RmlRelation3<S, V, O>
    private lateinit var ReturnConstStmt: RmlRelation2<S, C>
    private lateinit var ReturnCallStmt: RmlRelation2<S, O>
    private lateinit var ReturnConditionStmt: RmlRelation2<S, O>
    private lateinit var ReturnExpressionStmt: RmlRelation1<S>
    private lateinit var CallExpression: RmlRelation3<S, M, O>
    private lateinit var CallExpressionSameReceiver: RmlRelation3<S, M, O>
    /**
     * The argument slots carry an N value between the O value and the argument itself, the same N
     * type that Parameter holds in its second column.
     */
    private lateinit var CallVarArgument: RmlRelation4<S, O, N, V>

    private lateinit var CallConstArgument: RmlRelation4<S, O, N, C>
    private lateinit var CallCallArgument: RmlRelation4<S, O,N, O>
    private lateinit var CallConditionArgument: RmlRelation4<S, O,N, O>

    private lateinit var PublicCallVarArgument: RmlRelation3<S, V,O>
    private lateinit var CallExprArgument: RmlRelation3<S, O,N>

    private lateinit var UnreachableCallExpression: RmlRelation3<S, M, O>

    private lateinit var UnresolvedCall: RmlRelation1<S>
    private lateinit var ExternalCall: RmlRelation1<O>


    private lateinit var Read: RmlRelation3<S, V, O>
    private lateinit var ReadMember: RmlRelation3<S, V, O>
    private lateinit var DeclRefExpr: RmlRelation1<V>
    private lateinit var ImplicitRead: RmlRelation1<V>
    private lateinit var VarMutation: RmlRelation3<S, V, B>
    /**
     * Has the same column types as GlobalAssignmentFromVar: S, V, O and B, in that order.
     */
    private lateinit var Write: RmlRelation4<S, V, O, B>
    private lateinit var WriteMemberNotThisReceiver: RmlRelation2<S, V>
    private lateinit var LeftHandSideOfAssignment: RmlRelation3<S, V, O>

    private lateinit var LambdaDefaultCaptureByRef: RmlRelation1<S>
    private lateinit var OuterScopeVarUse: RmlRelation1<V>

    private lateinit var LoopConditionVar: RmlRelation3<I, V, O>
    private lateinit var LoopConditionGlobalVar: RmlRelation1<I>
    private lateinit var LoopConditionEntryNode: RmlRelation2<I, I>
    private lateinit var LoopNode: RmlRelation2<I, I>
    private lateinit var LoopWithPostCondition: RmlRelation1<I>

    private lateinit var CompileConstCondition: RmlRelation1<O>

    private lateinit var Declarator: RmlRelation2<S, V>
    private lateinit var NonInitializedDeclarator: RmlRelation3<S, V, O>
    private lateinit var FieldInitializer: RmlRelation2<V, C>
    private lateinit var GlobalConstant: RmlRelation2<V, C>
    private lateinit var ConstVariable: RmlRelation1<V>
    private lateinit var VolatileVariable: RmlRelation1<V>
    private lateinit var ArrayTypeVariable: RmlRelation1<V>
    private lateinit var PointerTypeVariable: RmlRelation1<V>
    private lateinit var ReferenceTypeVariable: RmlRelation1<V>
    private lateinit var ComplexTypeVariable: RmlRelation1<V>
    private lateinit var UnsignedIntTypeVariable: RmlRelation1<V>

    private lateinit var BindingDecl: RmlRelation2<V, O>
    /**
     * The N column here lines up with the N column of the Call...Argument slots, so rows can be
     * matched across them on that value.
     */
    private lateinit var Parameter: RmlRelation4<M, N, V, O>

    private lateinit var MemberField: RmlRelation1<V>
    private lateinit var PrivateField: RmlRelation1<V>
    private lateinit var VirtualFunction: RmlRelation1<M>
    private lateinit var TemplateValueParameter: RmlRelation1<V>

    /**
     * This is the last slot declared; like every other slot here, it must be assigned before its
     * first read.
     */
    private lateinit var EndOfScope: RmlRelation2<S, V>

}
