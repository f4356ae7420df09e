/*
 * Declares one shared, fixed set of named relations, each an RmlRelation of one to five typed
 * columns, as read-only fields of a single object that extends RelationSet built from
 * InputRelations. There are no methods and no logic here; every field is built from a constructor
 * call that takes only a string name. Each column type is one of the imported single-letter types
 * or STR, and the column order fixed here is the order every tuple of that relation must follow.
 */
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

/**
 * As a Kotlin object there is exactly one instance, and its properties are initialized in
 * declaration order on first access to GlobalInput. Each string name is the property name with its
 * first letter capitalized, so storeVar pairs with "StoreVar" and gSLLocalReference with
 * "GSLLocalReference".
 */
object GlobalInput : RelationSet(InputRelations) {
  // information that a func's ret was assigned to a var
  val assignmentFromCall = RmlRelation3<S, V, O>("AssignmentFromCall")
  // same as AssignmentFromCall but function is in ternary
  val assignmentFromCondition = RmlRelation3<S, V, O>("AssignmentFromCondition")
  /**
   * Load places F last, after both V columns, while StoreVar on the next line places F before its
   * second V, so code building tuples must follow each relation's own column order.
   */
  val load = RmlRelation4<S, V, V, F>("Load")
  val storeVar = RmlRelation4<S, V, F, V>("StoreVar")
  /**
   * StoreConst keeps StoreVar's leading (S, V, F) but ends in C instead of V, and StoreExpr drops
   * that last column.
   */
  val storeConst = RmlRelation4<S, V, F, C>("StoreConst")
  val storeExpr = RmlRelation3<S, V, F>("StoreExpr")
  val copy = RmlRelation3<S, V, V>("Copy")
  val receiverContentsType = RmlRelation3<S, V, T>("ReceiverContentsType")
  val referenceBoxing = RmlRelation3<S, V, C>("ReferenceBoxing")
  /**
   * LocalReference, GSLLocalReference and VarLocalReference all start with a C column, and
   * GSLLocalReference is the one-column form of the three.
   */
  val localReference = RmlRelation2<C, B>("LocalReference")
  val gSLLocalReference = RmlRelation1<C>("GSLLocalReference")
  val varLocalReference = RmlRelation2<C, V>("VarLocalReference")
  val freeStandingCondition = RmlRelation2<S, O>("FreeStandingCondition")
  val nodeJump = RmlRelation2<I, I>("NodeJump")
  // scope bounds of a function
  val startNode = RmlRelation2<M, I>("StartNode")
  /**
   * ExitNode has the same (M, I) columns as StartNode, so only the relation name tells an exit
   * tuple from a start tuple.
   */
  val exitNode = RmlRelation2<M, I>("ExitNode")
  val globalStmt = RmlRelation1<S>("GlobalStmt")
  val shortCuttedBranch = RmlRelation1<O>("ShortCuttedBranch")
  val switchCondition = RmlRelation1<O>("SwitchCondition")
  val contextInfo = RmlRelation2<I, S>("ContextInfo")
  val catchNode = RmlRelation1<I>("CatchNode")
  /**
   * This relation and GetFieldReferenceExpression share the (S, V) prefix and differ only in the
   * third column, B here and F there.
   */
  val getVarReferenceExpression = RmlRelation3<S, V, B>("GetVarReferenceExpression")
  val getFieldReferenceExpression = RmlRelation3<S, V, F>("GetFieldReferenceExpression")
  val arrayVarIndexExpr = RmlRelation3<S, V, O>("ArrayVarIndexExpr")
  /**
   * ArrayConstIndexExpr differs from ArrayVarIndexExpr only in its second column, C instead of V.
   * The same V-versus-C split recurs in NewArray*LengthExpr, Return*Stmt and the Call*Argument
   * relations.
   */
  val arrayConstIndexExpr = RmlRelation3<S, C, O>("ArrayConstIndexExpr")
  val arrayVar = RmlRelation3<S, V, O>("ArrayVar")
  val arrayExpr = RmlRelation2<C, O>("ArrayExpr")
  val newArrayVarLengthExpr = RmlRelation3<S, C, V>("NewArrayVarLengthExpr")
  val newArrayConstLengthExpr = RmlRelation3<S, C, C>("NewArrayConstLengthExpr")
  val memoryAllocation = RmlRelation3<S, C, O>("MemoryAllocation")
  val memoryRelease = RmlRelation3<S, V, O>("MemoryRelease")
  val newRecordInstanceCreation = RmlRelation3<S, C, R>("NewRecordInstanceCreation")
  // c malloc
  val mallocCall = RmlRelation2<S, C>("MallocCall")
  val safeCall = RmlRelation2<S, O>("SafeCall")
  val assertCondition = RmlRelation1<O>("AssertCondition")
  val statementRange = RmlRelation2<I, O>("StatementRange")
  val stringLiteral = RmlRelation2<C, STR>("StringLiteral")
  val noReturnFunction = RmlRelation1<M>("NoReturnFunction")
  val returnVarStmt = RmlRelation3<S, V, O>("ReturnVarStmt")
  val returnConstStmt = RmlRelation3<S, C, O>("ReturnConstStmt")
  val returnExpressionStmt = RmlRelation2<S, O>("ReturnExpressionStmt")

  /**
   * From here on some properties spell out their type. Each written type matches the constructor's
   * type arguments, so it is the type Kotlin would infer anyway.
   */
  val callExpressionRaw: RmlRelation3<S, M, O> = RmlRelation3<S, M, O>("CallExpressionRaw")
  val callVarArgument: RmlRelation3<O, N, V> = RmlRelation3<O, N, V>("CallVarArgument")
  /**
   * This relation has the same (O, N, V) columns as CallVarArgument, so only the name separates
   * by-reference tuples from plain ones.
   */
  val callVarArgumentByReference: RmlRelation3<O, N, V> = RmlRelation3<O, N, V>("CallVarArgumentByReference")
  /**
   * This is the only five-column relation in the set, and it has an O column at both ends.
   */
  val callFieldArgumentByReference: RmlRelation5<O, N, V, F, O> = RmlRelation5<O, N, V, F, O>("CallFieldArgumentByReference")
  val callConstArgument: RmlRelation3<O, N, C> = RmlRelation3<O, N, C>("CallConstArgument")
  val callExprArgument: RmlRelation2<O, N> = RmlRelation2<O, N>("CallExprArgument")
  val unreachableCallExpression: RmlRelation3<S, M, O> = RmlRelation3<S, M, O>("UnreachableCallExpression")
  val callExpressionExternal: RmlRelation2<S, O> = RmlRelation2<S, O>("CallExpressionExternal")
  val unknownCall: RmlRelation2<S, O> = RmlRelation2<S, O>("UnknownCall")

  val read: RmlRelation3<S, V, O> = RmlRelation3<S, V, O>("Read")
  val fieldRead: RmlRelation4<S, V, F, O> = RmlRelation4<S, V, F, O>("FieldRead")
  val fieldWrite: RmlRelation4<S, V, F, O> = RmlRelation4<S, V, F, O>("FieldWrite")
  val use: RmlRelation3<S, V, O> = RmlRelation3<S, V, O>("Use")
  val declRefExpr = RmlRelation1<V>("DeclRefExpr")
  val implicitRead = RmlRelation1<V>("ImplicitRead")
  val implicitInitializer = RmlRelation1<O>("ImplicitInitializer")
  val varMutation = RmlRelation3<S, V, B>("VarMutation")
  /**
   * Write ends with a B column after O, and B is the same type as VarMutation's third column.
   */
  val write: RmlRelation4<S, V, O, B> = RmlRelation4<S, V, O, B>("Write")
  val lambdaDefaultCaptureByRef = RmlRelation1<S>("LambdaDefaultCaptureByRef")
  val loopConditionVar = RmlRelation3<I, V, O>("LoopConditionVar")
  val loopConditionEntryNode = RmlRelation2<I, I>("LoopConditionEntryNode")
  /**
   * LoopNode, LoopBackEdge and LoopConditionEntryNode all have the same (I, I) columns as
   * NodeJump, so these relations differ only by name.
   */
  val loopNode = RmlRelation2<I, I>("LoopNode")
  val loopBackEdge = RmlRelation2<I, I>("LoopBackEdge")
  val loopWithPostCondition = RmlRelation1<I>("LoopWithPostCondition")
  val compileConstCondition = RmlRelation1<O>("CompileConstCondition")
  val functionExit = RmlRelation1<O>("FunctionExit")
  val declarator = RmlRelation2<S, V>("Declarator")
  val localVar = RmlRelation2<V, T>("LocalVar")
  val nonInitializedDeclarator = RmlRelation3<S, V, O>("NonInitializedDeclarator")
  val tempVariable = RmlRelation1<V>("TempVariable")
  val bindingDecl = RmlRelation2<V, O>("BindingDecl")
  val templateValueParameter = RmlRelation1<V>("TemplateValueParameter")
  val endOfScope = RmlRelation2<S, V>("EndOfScope")

  /**
   * This is a one-column relation over M, with the same column type as NoReturnFunction.
   */
  val curFunction = RmlRelation1<M>("CurFunction")
}
