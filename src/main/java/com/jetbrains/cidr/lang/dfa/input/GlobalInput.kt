package com.jetbrains.cidr.lang.dfa.input

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.RelationSet
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.STR
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5

object GlobalInput : RelationSet(InputRelations) {
  // information that a func's ret was assigned to a var
  val AssignmentFromCall = RmlRelation3<S, V, O>("AssignmentFromCall")
  // same as AssignmentFromCall but function is in ternary
  val AssignmentFromCondition = RmlRelation3<S, V, O>("AssignmentFromCondition")
  val Load = RmlRelation4<S, V, V, F>("Load")
  val StoreVar = RmlRelation4<S, V, F, V>("StoreVar")
  val StoreConst = RmlRelation4<S, V, F, C>("StoreConst")
  val StoreExpr = RmlRelation3<S, V, F>("StoreExpr")
  val Copy = RmlRelation3<S, V, V>("Copy")
  val ReceiverContentsType = RmlRelation3<S, V, T>("ReceiverContentsType")
  val ReferenceBoxing = RmlRelation3<S, V, C>("ReferenceBoxing")
  val LocalReference = RmlRelation2<C, B>("LocalReference")
  val GSLLocalReference = RmlRelation1<C>("GSLLocalReference")
  val VarLocalReference = RmlRelation2<C, V>("VarLocalReference")
  val FreeStandingCondition = RmlRelation2<S, O>("FreeStandingCondition")
  val NodeJump = RmlRelation2<I, I>("NodeJump")
  // scope bounds of a function
  val StartNode = RmlRelation2<M, I>("StartNode")
  val ExitNode = RmlRelation2<M, I>("ExitNode")
  val GlobalStmt = RmlRelation1<S>("GlobalStmt")
  val ShortCuttedBranch = RmlRelation1<O>("ShortCuttedBranch")
  val SwitchCondition = RmlRelation1<O>("SwitchCondition")
  val ContextInfo = RmlRelation2<I, S>("ContextInfo")
  val CatchNode = RmlRelation1<I>("CatchNode")
  val GetVarReferenceExpression = RmlRelation3<S, V, B>("GetVarReferenceExpression")
  val GetFieldReferenceExpression = RmlRelation3<S, V, F>("GetFieldReferenceExpression")
  val ArrayVarIndexExpr = RmlRelation3<S, V, O>("ArrayVarIndexExpr")
  val ArrayConstIndexExpr = RmlRelation3<S, C, O>("ArrayConstIndexExpr")
  val ArrayVar = RmlRelation3<S, V, O>("ArrayVar")
  val ArrayExpr = RmlRelation2<C, O>("ArrayExpr")
  val NewArrayVarLengthExpr = RmlRelation3<S, C, V>("NewArrayVarLengthExpr")
  val NewArrayConstLengthExpr = RmlRelation3<S, C, C>("NewArrayConstLengthExpr")
  val MemoryAllocation = RmlRelation3<S, C, O>("MemoryAllocation")
  val MemoryRelease = RmlRelation3<S, V, O>("MemoryRelease")
  val NewRecordInstanceCreation = RmlRelation3<S, C, R>("NewRecordInstanceCreation")
  // c malloc
  val MallocCall = RmlRelation2<S, C>("MallocCall")
  val SafeCall = RmlRelation2<S, O>("SafeCall")
  val AssertCondition = RmlRelation1<O>("AssertCondition")
  val StatementRange = RmlRelation2<I, O>("StatementRange")
  val StringLiteral = RmlRelation2<C, STR>("StringLiteral")
  val NoReturnFunction = RmlRelation1<M>("NoReturnFunction")
  val ReturnVarStmt = RmlRelation3<S, V, O>("ReturnVarStmt")
  val ReturnConstStmt = RmlRelation3<S, C, O>("ReturnConstStmt")
  val ReturnExpressionStmt = RmlRelation2<S, O>("ReturnExpressionStmt")

  val CallExpressionRaw: RmlRelation3<S, M, O> = RmlRelation3<S, M, O>("CallExpressionRaw")
  val CallVarArgument: RmlRelation3<O, N, V> = RmlRelation3<O, N, V>("CallVarArgument")
  val CallVarArgumentByReference: RmlRelation3<O, N, V> = RmlRelation3<O, N, V>("CallVarArgumentByReference")
  val CallFieldArgumentByReference: RmlRelation5<O, N, V, F, O> = RmlRelation5<O, N, V, F, O>("CallFieldArgumentByReference")
  val CallConstArgument: RmlRelation3<O, N, C> = RmlRelation3<O, N, C>("CallConstArgument")
  val CallExprArgument: RmlRelation2<O, N> = RmlRelation2<O, N>("CallExprArgument")
  val UnreachableCallExpression: RmlRelation3<S, M, O> = RmlRelation3<S, M, O>("UnreachableCallExpression")
  val CallExpressionExternal: RmlRelation2<S, O> = RmlRelation2<S, O>("CallExpressionExternal")
  val UnknownCall: RmlRelation2<S, O> = RmlRelation2<S, O>("UnknownCall")

  val Read: RmlRelation3<S, V, O> = RmlRelation3<S, V, O>("Read")
  val FieldRead: RmlRelation4<S, V, F, O> = RmlRelation4<S, V, F, O>("FieldRead")
  val FieldWrite: RmlRelation4<S, V, F, O> = RmlRelation4<S, V, F, O>("FieldWrite")
  val Use: RmlRelation3<S, V, O> = RmlRelation3<S, V, O>("Use")
  val DeclRefExpr = RmlRelation1<V>("DeclRefExpr")
  val ImplicitRead = RmlRelation1<V>("ImplicitRead")
  val ImplicitInitializer = RmlRelation1<O>("ImplicitInitializer")
  val VarMutation = RmlRelation3<S, V, B>("VarMutation")
  val Write: RmlRelation4<S, V, O, B> = RmlRelation4<S, V, O, B>("Write")
  val LambdaDefaultCaptureByRef = RmlRelation1<S>("LambdaDefaultCaptureByRef")
  val LoopConditionVar = RmlRelation3<I, V, O>("LoopConditionVar")
  val LoopConditionEntryNode = RmlRelation2<I, I>("LoopConditionEntryNode")
  val LoopNode = RmlRelation2<I, I>("LoopNode")
  val LoopBackEdge = RmlRelation2<I, I>("LoopBackEdge")
  val LoopWithPostCondition = RmlRelation1<I>("LoopWithPostCondition")
  val CompileConstCondition = RmlRelation1<O>("CompileConstCondition")
  val FunctionExit = RmlRelation1<O>("FunctionExit")
  val Declarator = RmlRelation2<S, V>("Declarator")
  val LocalVar = RmlRelation2<V, T>("LocalVar")
  val NonInitializedDeclarator = RmlRelation3<S, V, O>("NonInitializedDeclarator")
  val TempVariable = RmlRelation1<V>("TempVariable")
  val BindingDecl = RmlRelation2<V, O>("BindingDecl")
  val TemplateValueParameter = RmlRelation1<V>("TemplateValueParameter")
  val EndOfScope = RmlRelation2<S, V>("EndOfScope")

  val CurFunction = RmlRelation1<M>("CurFunction")
}
