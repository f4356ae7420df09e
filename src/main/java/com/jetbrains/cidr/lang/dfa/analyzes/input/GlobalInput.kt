/*
 * Declares one singleton set of named, typed relations, each built by a `createRelationN` factory
 * inherited from `RelationSet`. In each factory call, the digit in the name matches the number of
 * type arguments, so relations here have one to five columns. The type arguments fix both the
 * column order and each column's domain. Kotlin initializes the properties in declaration order
 * the first time the object is accessed, so each relation is created once per loaded class.
 */
package com.jetbrains.cidr.lang.dfa.analyzes.input

import com.intellij.rml.dfa.analyzes.input.B
import com.intellij.rml.dfa.analyzes.input.C
import com.intellij.rml.dfa.analyzes.input.F
import com.intellij.rml.dfa.analyzes.input.I
import com.intellij.rml.dfa.analyzes.input.M
import com.intellij.rml.dfa.analyzes.input.N
import com.intellij.rml.dfa.analyzes.input.O
import com.intellij.rml.dfa.analyzes.input.S
import com.intellij.rml.dfa.analyzes.input.STR
import com.intellij.rml.dfa.analyzes.input.T
import com.intellij.rml.dfa.analyzes.input.V
import com.intellij.rml.dfa.rml.dsl.lang.RelationSet

/**
 * These suppressions silence IDE inspections only and do not change runtime behavior.
 */
@Suppress("unused", "ClassName")
object GlobalInput : RelationSet() {
  /**
   * Every label string in this object equals its property name, so a rename should update both to
   * keep them identical.
   */
  val ReceiverContentsType = createRelation3<S, V, T>("ReceiverContentsType")
  /**
   * Column order is part of the signature, so (S, V, C) here is not interchangeable with any other
   * ordering of those domains.
   */
  val ReferenceBoxing = createRelation3<S, V, C>("ReferenceBoxing")

  // Extra facts for local references
  val LocalReference = createRelation2<C, B>("LocalReference")
  val GSLLocalReference = createRelation1<C>("GSLLocalReference")
  val VarLocalReference = createRelation2<C, V>("VarLocalReference")

  val FreeStandingCondition = createRelation2<S, O>("FreeStandingCondition")

  // Extra facts related to I-CFG
  val NodeJump = createRelation2<I, I>("NodeJump")
  /**
   * StartNode and ExitNode share the column types (M, I), so the compiler cannot catch one being
   * passed where the other is meant.
   */
  val StartNode = createRelation2<M, I>("StartNode")
  val ExitNode = createRelation2<M, I>("ExitNode")
  val GlobalStmt = createRelation1<S>("GlobalStmt")

  // Extra facts related to branches details
  val ShortCuttedBranch = createRelation1<O>("ShortCuttedBranch")
  val SwitchCondition = createRelation1<O>("SwitchCondition")

  val ContextInfo = createRelation2<I, S>("ContextInfo")
  val CatchNode = createRelation1<I>("CatchNode")

  /**
   * GetVarReferenceExpression, UnknownVarUsage and VarMutation all have the shape (S, V, B), so
   * code that expects one of them would also accept the others.
   */
  val GetVarReferenceExpression = createRelation3<S, V, B>("GetVarReferenceExpression")
  val GetFieldReferenceExpression = createRelation3<S, V, F>("GetFieldReferenceExpression")
  val ArrayVarIndexExpr = createRelation3<S, V, O>("ArrayVarIndexExpr")
  val ArrayConstIndexExpr = createRelation3<S, C, O>("ArrayConstIndexExpr")
  /**
   * ArrayVar has the same (S, V, O) shape as ArrayVarIndexExpr, MemoryRelease, ReadRaw,
   * LoopConditionVar's last two columns aside, and NonInitializedDeclarator.
   */
  val ArrayVar = createRelation3<S, V, O>("ArrayVar")
  val ArrayExpr = createRelation2<C, O>("ArrayExpr")
  val MemoryAllocation = createRelation3<S, C, O>("MemoryAllocation")
  val MemoryRelease = createRelation3<S, V, O>("MemoryRelease")
  val MallocCall = createRelation2<S, C>("MallocCall")
  val SafeCall = createRelation2<S, O>("SafeCall")
  val AssertCondition = createRelation1<O>("AssertCondition")
  val UnknownVarUsage = createRelation3<S, V, B>("UnknownVarUsage")
  val StatementRange = createRelation2<I, O>("StatementRange")
  val StringLiteral = createRelation2<C, STR>("StringLiteral")
  val NoReturnFunction = createRelation1<M>("NoReturnFunction")

  // Extra facts related to call details
  val CallExpressionRaw = createRelation3<S, M, O>("CallExpressionRaw")
  /**
   * The declaration spans two lines, but it is an ordinary three-column relation.
   */
  val CallVarArgumentByReference =
    createRelation3<O, N, V>("CallVarArgumentByReference")
  /**
   * This is the only five-column relation in the set, and O appears in both its first and last
   * columns.
   */
  val CallFieldArgumentByReference =
    createRelation5<O, N, V, F, O>("CallFieldArgumentByReference")
  val UnreachableCallExpression =
    createRelation3<S, M, O>("UnreachableCallExpression")
  val UnknownCallRaw = createRelation2<S, O>("UnknownCallRaw")

  // Extra facts related to mutation details
  val ReadRaw = createRelation3<S, V, O>("ReadRaw")
  val FieldWrite = createRelation4<S, V, F, O>("FieldWrite")
  val DeclRefExpr = createRelation1<V>("DeclRefExpr")
  val ImplicitRead = createRelation1<V>("ImplicitRead")
  val ImplicitInitializer = createRelation1<O>("ImplicitInitializer")
  val VarMutation = createRelation3<S, V, B>("VarMutation")
  /**
   * WriteRaw adds an O column between V and B compared with VarMutation's (S, V, B).
   */
  val WriteRaw = createRelation4<S, V, O, B>("WriteRaw")

  // Extra facts for lambda expressions
  val LambdaDefaultCaptureByRef = createRelation1<S>("LambdaDefaultCaptureByRef")

  // Loop conditions
  val LoopConditionVar = createRelation3<I, V, O>("LoopConditionVar")
  val LoopConditionEntryNode = createRelation2<I, I>("LoopConditionEntryNode")
  val LoopNode = createRelation2<I, I>("LoopNode")
  val LoopBackEdge = createRelation2<I, I>("LoopBackEdge")
  val LoopWithPostCondition = createRelation1<I>("LoopWithPostCondition")

  val CompileConstCondition = createRelation1<O>("CompileConstCondition")
  val FunctionExit = createRelation1<O>("FunctionExit")

  // Symbol scopes
  val LocalVar = createRelation2<V, T>("LocalVar")
  val NonInitializedDeclarator = createRelation3<S, V, O>("NonInitializedDeclarator")
  val BindingDecl = createRelation2<V, O>("BindingDecl")
  val TemplateValueParameter = createRelation1<V>("TemplateValueParameter")
  val EndOfScope = createRelation2<S, V>("EndOfScope")

  // Global Variables
  val GlobalInitializer = createRelation2<V, C>("GlobalInitializer")
  /**
   * InitializedField is the only relation here whose sole column is F.
   */
  val InitializedField = createRelation1<F>("InitializedField")
}
