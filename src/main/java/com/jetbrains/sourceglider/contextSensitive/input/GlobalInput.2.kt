package com.jetbrains.sourceglider.contextSensitive.input

import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation5

// Input relations for the control-flow, assignment, condition, call and declaration facts.
// Each relation is built from its name and the names of its domain types.
object GlobalInput {

    // Assignment facts

    val AssignmentFromVar = RmlRelation3<S, V, V>("AssignmentFromVar")

    /**
     * Shares the first two columns with AssignmentFromVar; only the type of the third column
     * differs.
     */
    val AssignmentFromExpression = RmlRelation3<S, V, O>("AssignmentFromExpression")

    /**
     * Shares the first two columns with AssignmentFromVar, with a constant as the third column.
     */
    val AssignmentFromConstant = RmlRelation3<S, V, C>("AssignmentFromConstant")

    // lhs := &rhs
    val AssignmentFromLocalReference = RmlRelation5<S, V, V, O, B>("AssignmentFromLocalReference")

    /**
     * AssignmentFromCall and AssignmentFromCondition have the same column types as
     * AssignmentFromExpression, so only the relation name tells these facts apart.
     */
    val AssignmentFromCall = RmlRelation3<S, V, O>("AssignmentFromCall")

    val AssignmentFromCondition = RmlRelation3<S, V, O>("AssignmentFromCondition")

    // lhs := rhs
    val GlobalAssignmentFromVar = RmlRelation4<S, V, O, B>("GlobalAssignmentFromVar")

    // global := &local
    val GlobalAssignmentFromLocalRef = RmlRelation3<S, V, O>("GlobalAssignmentFromLocalRef")

    // Equality and non-equality check result - include variable context
    // (the variable and the constant of var == const)
    val EqualityToConstCondition = RmlRelation4<O, B, V, C>("EqualityToConstCondition")

    /**
     * Mirrors EqualityToConstCondition column for column; only the name separates the negated
     * check.
     */
    val NonEqualityToConstCondition = RmlRelation4<O, B, V, C>("NonEqualityToConstCondition")

    // Variable vs variable comparison (e.g., if (x == y)) - include both variable contexts
    val EqualityToVarCondition = RmlRelation4<O, B, V, V>("EqualityToVarCondition")

    /**
     * Mirrors EqualityToVarCondition column for column.
     */
    val NonEqualityToVarCondition = RmlRelation4<O, B, V, V>("NonEqualityToVarCondition")

    // Variable vs method call comparison (e.g., if (x == random_char()))
    // CFG context, condition result, variable in comparison, CFG object for the method call
    val EqualityToCallCondition = RmlRelation4<O, B, V, O>("EqualityToCallCondition")

    /**
     * Mirrors EqualityToCallCondition column for column.
     */
    val NonEqualityToCallCondition = RmlRelation4<O, B, V, O>("NonEqualityToCallCondition")

    // Constant vs method call comparison (e.g., if (42 == random_char()))
    // CFG context, condition result, constant in comparison, CFG object for the method call
    val EqualityToConstCallCondition = RmlRelation4<O, B, C, O>("EqualityToConstCallCondition")

    /**
     * Mirrors EqualityToConstCallCondition column for column.
     */
    val NonEqualityToConstCallCondition = RmlRelation4<O, B, C, O>("NonEqualityToConstCallCondition")

    // Ordering comparisons: <, <=, >, >=
    // ComparisonWithConstCondition: a variable and a constant compared with a comparison like <, <=, >, >=
    val ComparisonWithConstCondition = RmlRelation5<O, B, V, C, P>("ComparisonWithConstCondition")

    /**
     * Same layout as ComparisonWithConstCondition, with the constant column replaced by a second
     * variable column.
     */
    val ComparisonWithVarCondition = RmlRelation5<O, B, V, V, P>("ComparisonWithVarCondition")

    /**
     * Both columns share one type, so a single relation can pair any two values of that type.
     */
    val ReversedComparison = RmlRelation2<P, P>("ReversedComparison")

    /**
     * Starts with the same two columns as UnconditionalJump, then adds the condition object and
     * the condition result that selects this edge.
     */
    val ConditionalJump = RmlRelation4<S, S, O, B>("ConditionalJump")

    val UnconditionalJump = RmlRelation2<S, S>("UnconditionalJump")

    // statement s is a ConditionalJump with conditional cond
    val ConditionStatement = RmlRelation2<S, O>("ConditionStatement")

    // from node, to node
    val NodeJump = RmlRelation2<I, I>("NodeJump")

    // Method Entry/Exit statements

    val StartStmt = RmlRelation4<M, O, S, K>("StartStmt")

    val ExitStmt = RmlRelation2<M, S>("ExitStmt")

    /**
     * StartNode and ExitNode share one layout; only the name says which end of the method a node
     * is.
     */
    val StartNode = RmlRelation2<M, I>("StartNode")

    val ExitNode = RmlRelation2<M, I>("ExitNode")

    /**
     * Single-column relations like this one hold a fact only as membership of a single value.
     */
    val HasErrors = RmlRelation1<M>("HasErrors")

    val MethodWithCFG = RmlRelation1<M>("MethodWithCFG")

    val GlobalStmt = RmlRelation1<S>("GlobalStmt")

    val ShortCuttedBranch = RmlRelation1<O>("ShortCuttedBranch")

    // a conditional jump node which is not an l&&, l||
    val SwitchCondition = RmlRelation1<O>("SwitchCondition")

    val ContextInfo = RmlRelation2<I, S>("ContextInfo")

    val ImplicitCatch = RmlRelation2<M, S>("ImplicitCatch")

    val GetReferenceExpression = RmlRelation2<S, V>("GetReferenceExpression")

    val DereferenceExpression = RmlRelation3<S, V, O>("DereferenceExpression")

    // the variable is the index
    val ArrayVarIndexExpr = RmlRelation3<S, V, O>("ArrayVarIndexExpr")

    // the constant is the index
    val ArrayConstIndexExpr = RmlRelation3<S, C, O>("ArrayConstIndexExpr")

    /**
     * Its last column has the same type as the last column of ArrayVarIndexExpr.
     */
    val ArrayVar = RmlRelation2<V, O>("ArrayVar")

    /**
     * Its last column has the same type as the last column of ArrayConstIndexExpr.
     */
    val ArrayExpr = RmlRelation2<C, O>("ArrayExpr")

    /**
     * Unlike NewArrayConstLengthExpr, this one has a leading statement column and a variable as
     * the length.
     */
    val NewArrayVarLengthExpr = RmlRelation3<S, C, V>("NewArrayVarLengthExpr")

    // the second constant is the length
    val NewArrayConstLengthExpr = RmlRelation2<C, C>("NewArrayConstLengthExpr")

    val DeleteExpression = RmlRelation3<S, V, O>("DeleteExpression")

    val MallocCall = RmlRelation1<C>("MallocCall")

    // malloc call, context, allocated object
    val AllocDispatcher = RmlRelation3<C, K, C>("AllocDispatcher")

    val HeapSensitiveConstant = RmlRelation1<C>("HeapSensitiveConstant")

    val StatementRange = RmlRelation3<M, I, O>("StatementRange")

    val ConstantObject = RmlRelation2<C, O>("ConstantObject")

    val BoolToInt = RmlRelation2<B, C>("BoolToInt")

    val IntegerConstant = RmlRelation1<C>("IntegerConstant")

    val StringLiteral = RmlRelation2<C, STR>("StringLiteral")

    val VoidFunction = RmlRelation1<M>("VoidFunction")

    val NoReturnFunction = RmlRelation1<M>("NoReturnFunction")

    val ReturnVarStmt = RmlRelation3<S, V, O>("ReturnVarStmt")

    val ReturnConstStmt = RmlRelation2<S, C>("ReturnConstStmt")

    val ReturnCallStmt = RmlRelation2<S, O>("ReturnCallStmt")

    // the object is the condition
    val ReturnConditionStmt = RmlRelation2<S, O>("ReturnConditionStmt")

    /**
     * Has only the statement column, unlike the other Return* relations, which also carry the
     * returned value.
     */
    val ReturnExpressionStmt = RmlRelation1<S>("ReturnExpressionStmt")

    // statement, target, instance
    val CallExpression = RmlRelation3<S, M, O>("CallExpression")

    // statement, target, instance
    val CallExpressionSameReceiver = RmlRelation3<S, M, O>("CallExpressionSameReceiver")

    /**
     * All four Call*Argument relations share their first three columns; only the type of the
     * fourth column differs.
     */
    val CallVarArgument = RmlRelation4<S, O, N, V>("CallVarArgument")

    val CallConstArgument = RmlRelation4<S, O, N, C>("CallConstArgument")

    // the last object is the argument call
    val CallCallArgument = RmlRelation4<S, O, N, O>("CallCallArgument")

    // the last object is the argument condition
    val CallConditionArgument = RmlRelation4<S, O, N, O>("CallConditionArgument")

    // call statement, accessed variable, target
    val PublicCallVarArgument = RmlRelation3<S, V, O>("PublicCallVarArgument")

    // statement, call, argument
    val CallExprArgument = RmlRelation3<S, O, N>("CallExprArgument")

    /**
     * Same column layout as CallExpression and CallExpressionSameReceiver.
     */
    val UnreachableCallExpression = RmlRelation3<S, M, O>("UnreachableCallExpression")

    val UnresolvedCall = RmlRelation1<S>("UnresolvedCall")

    // cfg object
    val ExternalCall = RmlRelation1<O>("ExternalCall")

    // read statement, accessed variable, target
    val Read = RmlRelation3<S, V, O>("Read")

    // read statement, accessed variable, target
    val ReadMember = RmlRelation3<S, V, O>("ReadMember")

    val DeclRefExpr = RmlRelation1<V>("DeclRefExpr")

    val ImplicitRead = RmlRelation1<V>("ImplicitRead")

    // write statement, accessed variable, strong update
    val VarMutation = RmlRelation3<S, V, B>("VarMutation")

    // write statement, accessed variable, target, strong update
    val Write = RmlRelation4<S, V, O, B>("Write")

    // member write statement, accessed variable
    val WriteMemberNotThisReceiver = RmlRelation2<S, V>("WriteMemberNotThisReceiver")

    /**
     * Same column types as Read, Write without its last column, and DereferenceExpression.
     */
    val LeftHandSideOfAssignment = RmlRelation3<S, V, O>("LeftHandSideOfAssignment")

    val LambdaDefaultCaptureByRef = RmlRelation1<S>("LambdaDefaultCaptureByRef")

    val OuterScopeVarUse = RmlRelation1<V>("OuterScopeVarUse")

    val LoopConditionVar = RmlRelation3<I, V, O>("LoopConditionVar")

    val LoopConditionGlobalVar = RmlRelation1<I>("LoopConditionGlobalVar")

    val LoopConditionEntryNode = RmlRelation2<I, I>("LoopConditionEntryNode")

    val LoopNode = RmlRelation2<I, I>("LoopNode")

    val LoopWithPostCondition = RmlRelation1<I>("LoopWithPostCondition")

    val CompileConstCondition = RmlRelation1<O>("CompileConstCondition")

    val Declarator = RmlRelation2<S, V>("Declarator")

    /**
     * Extends Declarator with a third object column.
     */
    val NonInitializedDeclarator = RmlRelation3<S, V, O>("NonInitializedDeclarator")

    val FieldInitializer = RmlRelation2<V, C>("FieldInitializer")

    /**
     * Same column types as FieldInitializer.
     */
    val GlobalConstant = RmlRelation2<V, C>("GlobalConstant")

    val ConstVariable = RmlRelation1<V>("ConstVariable")

    val VolatileVariable = RmlRelation1<V>("VolatileVariable")

    val ArrayTypeVariable = RmlRelation1<V>("ArrayTypeVariable")

    val PointerTypeVariable = RmlRelation1<V>("PointerTypeVariable")

    val ReferenceTypeVariable = RmlRelation1<V>("ReferenceTypeVariable")

    val ComplexTypeVariable = RmlRelation1<V>("ComplexTypeVariable")

    val UnsignedIntTypeVariable = RmlRelation1<V>("UnsignedIntTypeVariable")

    val BindingDecl = RmlRelation2<V, O>("BindingDecl")

    // the object is the type
    val Parameter = RmlRelation4<M, N, V, O>("Parameter")

    val MemberField = RmlRelation1<V>("MemberField")

    val PrivateField = RmlRelation1<V>("PrivateField")

    val VirtualFunction = RmlRelation1<M>("VirtualFunction")

    val TemplateValueParameter = RmlRelation1<V>("TemplateValueParameter")

    /**
     * Same column types as Declarator.
     */
    val EndOfScope = RmlRelation2<S, V>("EndOfScope")
}
