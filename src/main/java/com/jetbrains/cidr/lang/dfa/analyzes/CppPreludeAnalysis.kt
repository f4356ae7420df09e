/*
 * Extends the generic prelude analysis with C++-specific relations. It declares which relations
 * the analysis reads as input, produces as output, keeps as summary and holds as temporary. It
 * then builds a program that runs the parent's program first and afterwards fills its own
 * relations one step at a time. Each declaration block starts from the parent's block, so the
 * parent's relations stay declared alongside the ones added here. The rules themselves live in
 * separate closure objects handed to each step, and most relations they fill are the file-level
 * values defined below the class.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.PreludeAnalysis
import com.intellij.rml.dfa.api.rml.analyses.startVarValues
import com.intellij.rml.dfa.api.rml.analyses.statementWithCondition
import com.intellij.rml.dfa.api.rml.analyses.valueUsed
import com.intellij.rml.dfa.api.rml.analyses.varPossibleValues
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.InputRelationsExtra
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal
import kotlin.reflect.full.createInstance

/**
 * Two relations are class members: NonOrderedDependentVar, listed under temp, and
 * ContainsUnresolvedCall, listed under summary. Every other relation this class adds comes from
 * the file level or from the input holders.
 */
class CppPreludeAnalysis : PreludeAnalysis() {

  /**
   * The +super.input entry pulls in everything the parent reads, so only the C++ additions follow
   * it. These come from GlobalInput, GlobalInputGlobal, InputRelations (start and exit statements)
   * and possibleValues.
   */
  override val input by Declarations {
    +super.input
    +GlobalInput.assignmentFromCall
    +GlobalInput.assignmentFromCondition
    +GlobalInput.load
    +GlobalInput.storeVar
    +GlobalInput.storeConst
    +GlobalInput.storeExpr
    +GlobalInput.copy
    +InputRelations.startStmt
    +InputRelations.exitStmt
    +GlobalInputGlobal.globalVar
    +GlobalInput.callExpressionRaw
    +GlobalInputGlobal.privateFunctionRaw
    +GlobalInputGlobal.functionPointerUse
    +GlobalInputGlobal.functionRedeclaration
    +GlobalInput.unknownCall
    +GlobalInput.callExpressionExternal
    +GlobalInput.use
    +GlobalInputGlobal.parameter
    +GlobalInputGlobal.field
    +GlobalInput.localVar
    +GlobalInputGlobal.recordType
    +GlobalInputGlobal.complexType
    +GlobalInputGlobal.volatileType
    +GlobalInputGlobal.unsignedIntType
    +GlobalInputGlobal.pointerType
    +GlobalInputGlobal.referenceType
    +GlobalInputGlobal.constructor
    +GlobalInput.curFunction
    +GlobalInputGlobal.constField
    +GlobalInputGlobal.fieldDefaultInit
    +GlobalInputGlobal.fieldInitializer
    +GlobalInputGlobal.thisVar
    +GlobalInputGlobal.placeholderValue
    +possibleValues
    +GlobalInput.callVarArgument
    +GlobalInput.freeStandingCondition
    +GlobalInputGlobal.constType
    +GlobalInput.arrayVar
    +GlobalInput.returnVarStmt
    +GlobalInput.returnConstStmt
    +GlobalInput.returnExpressionStmt
  }

  /**
   * unsafeVariable is declared in InputRelationsExtra rather than in this file, and the last
   * program step is the one that assigns it.
   */
  override val output by Declarations {
    +super.output
    +curDependentVar
    +unsafeType
    +functionStatement
    +copyFields
    +callExpression
    +unresolvedCall
    +overflownDependentVar
    +store
    +constFieldValue
    +unresolvedCallTransitive
    +varType
    +InputRelationsExtra.unsafeVariable
    +returnStmt
  }

  /**
   * ContainsUnresolvedCall is the only summary entry defined as a member of this class. The others
   * are file-level relations or the parent's summary.
   */
  override val summary by Declarations {
    +super.summary
    +firstPassProcessedFunction
    +recursiveCall
    +privateFunction
    +assignedGlobal
    +dependentVar
    +ContainsUnresolvedCall
  }

  @JvmField
  internal val NonOrderedDependentVar = RmlRelation2<M, V>("NonOrderedDependentVar")

  /**
   * The type arguments fix its columns as a function (M) paired with a B value, the same B domain
   * that unresolvedCallTransitive uses for its second column.
   */
  @JvmField
  internal val ContainsUnresolvedCall = RmlRelation2<M, B>("ContainsUnresolvedCall")

  /**
   * Holds only NonOrderedDependentVar besides the parent's temporaries.
   */
  override val temp by Declarations {
    +super.temp
    +NonOrderedDependentVar
  }

  /**
   * Steps run in the order written, so a step that reads a relation must come after the step that
   * fills it.
   */
  override val program by Program {
    // Runs first, so every relation the parent program fills is ready before any step below runs.
    call(super.program)

    // Only assigned and statementWithCondition go through unite. Every later step uses assign or
    // incrementalize.
    unite(assigned, CppPreludeAnalysisProgramClosure2x1)
    unite(statementWithCondition, CppPreludeAnalysisProgramClosure2x2)
    assign(unsafeType, CppPreludeAnalysisProgramClosure2x3)
    assign(varType, CppPreludeAnalysisProgramClosure2x4)
    // functionStatement is the one relation besides valueUsed that is filled by incrementalize
    // instead of assign.
    incrementalize(functionStatement, CppPreludeAnalysisProgramClosure2x5)
    assign(recursiveCall, CppPreludeAnalysisProgramClosure2x6)
    assign(firstPassProcessedFunction, CppPreludeAnalysisProgramClosure2x7)
    assign(privateFunction, CppPreludeAnalysisProgramClosure2x8)
    assign(callExpression, CppPreludeAnalysisProgramClosure2x9)
    assign(unresolvedCall, CppPreludeAnalysisProgramClosure2x10)
    // This closure receives the analysis instance, and so do the closures for dependentVar and
    // overflownDependentVar, which lets them reach its members. The other closures are passed
    // without any arguments.
    assign(unresolvedCallTransitive, CppPreludeAnalysisProgramClosure2x11(this@CppPreludeAnalysis))
    // Placed directly after unresolvedCallTransitive, so that relation is already assigned when
    // this step runs.
    assign(ContainsUnresolvedCall, CppPreludeAnalysisProgramClosure2x12)
    assign(assignedGlobal, CppPreludeAnalysisProgramClosure2x13)
    // Assigned before dependentVar, curDependentVar and overflownDependentVar, so all three later
    // steps can see its contents.
    assign(NonOrderedDependentVar, CppPreludeAnalysisProgramClosure2x14)
    assign(dependentVar, CppPreludeAnalysisProgramClosure2x15(this@CppPreludeAnalysis))
    assign(curDependentVar, CppPreludeAnalysisProgramClosure2x16)
    assign(overflownDependentVar, CppPreludeAnalysisProgramClosure2x17(this@CppPreludeAnalysis))
    assign(copyFields, CppPreludeAnalysisProgramClosure2x18)
    assign(store, CppPreludeAnalysisProgramClosure2x19)
    assign(returnStmt, CppPreludeAnalysisProgramClosure2x20)
    // valueUsed is targeted by two steps in a row: assign comes first, then incrementalize.
    assign(valueUsed, CppPreludeAnalysisProgramClosure2x21)
    incrementalize(valueUsed, CppPreludeAnalysisProgramClosure2x22)
    assign(constFieldValue, CppPreludeAnalysisProgramClosure2x23)
    assign(varPossibleValues, CppPreludeAnalysisProgramClosure2x24)
    assign(startVarValues, CppPreludeAnalysisProgramClosure2x25)
    assign(InputRelationsExtra.unsafeVariable, CppPreludeAnalysisProgramClosure2x26)
  }
}

// Relations of the C++ analysis prelude, each built from its name and the names of its domain types.
val assigned: RmlRelation2<S, V> = RmlRelation2(
  name = "Assigned",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName
  )
)
/**
 * Each createInstance call builds a new domain object only to read its domainTypeName. Every
 * domain class therefore needs a constructor callable with no arguments, or initialization of
 * these values throws.
 */
val functionStatement: RmlRelation2<M, S> = RmlRelation2(
  name = "FunctionStatement",
  domains = listOf(
    M::class.createInstance().domainTypeName,
    S::class.createInstance().domainTypeName
  )
)
val unsafeType: RmlRelation1<T> = RmlRelation1(
  name = "UnsafeType",
  domains = listOf(
    T::class.createInstance().domainTypeName
  )
)
/**
 * Both columns are statements, so jump relates one S to another S.
 */
val jump: RmlRelation2<S, S> = RmlRelation2(
  name = "Jump",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    S::class.createInstance().domainTypeName
  )
)
/**
 * Four columns with V in both the second and the fourth position. The order of the domains list
 * must match the type arguments S, V, F, V.
 */
val copyFields: RmlRelation4<S, V, F, V> = RmlRelation4(
  name = "CopyFields",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName,
    F::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName
  )
)
/**
 * Pairs a statement with a function (M) and an O value. unresolvedCall keeps the S and O columns
 * but drops M.
 */
val callExpression: RmlRelation3<S, M, O> = RmlRelation3(
  name = "CallExpression",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    M::class.createInstance().domainTypeName,
    O::class.createInstance().domainTypeName
  )
)
val unresolvedCall: RmlRelation2<S, O> = RmlRelation2(
  name = "UnresolvedCall",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    O::class.createInstance().domainTypeName
  )
)
val assignedGlobal: RmlRelation2<M, V> = RmlRelation2(
  name = "AssignedGlobal",
  domains = listOf(
    M::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName
  )
)
/**
 * Three columns: a function, a variable and an N value. curDependentVar keeps only the last two,
 * and overflownDependentVar keeps only the variable.
 */
val dependentVar: RmlRelation3<M, V, N> = RmlRelation3(
  name = "DependentVar",
  domains = listOf(
    M::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName,
    N::class.createInstance().domainTypeName
  )
)
val curDependentVar: RmlRelation2<V, N> = RmlRelation2(
  name = "CurDependentVar",
  domains = listOf(
    V::class.createInstance().domainTypeName,
    N::class.createInstance().domainTypeName
  )
)
val overflownDependentVar: RmlRelation1<V> = RmlRelation1(
  name = "OverflownDependentVar",
  domains = listOf(
    V::class.createInstance().domainTypeName
  )
)
val privateFunction: RmlRelation1<M> = RmlRelation1(
  name = "PrivateFunction",
  domains = listOf(
    M::class.createInstance().domainTypeName
  )
)
/**
 * Same M and O column types as the second and third columns of callExpression, but keyed by the
 * function alone.
 */
val recursiveCall: RmlRelation2<M, O> = RmlRelation2(
  name = "RecursiveCall",
  domains = listOf(
    M::class.createInstance().domainTypeName,
    O::class.createInstance().domainTypeName
  )
)
/**
 * Its three columns are the first three domains of copyFields: S, V and F.
 */
val store: RmlRelation3<S, V, F> = RmlRelation3(
  name = "Store",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName,
    F::class.createInstance().domainTypeName
  )
)
/**
 * Links a field to a C value and is assigned from CppPreludeAnalysisProgramClosure2x23.
 */
val constFieldValue: RmlRelation2<F, C> = RmlRelation2(
  name = "ConstFieldValue",
  domains = listOf(
    F::class.createInstance().domainTypeName,
    C::class.createInstance().domainTypeName
  )
)
/**
 * Pairs a statement with a B value. The program fills it before ContainsUnresolvedCall, the member
 * relation that pairs a function with a B value.
 */
val unresolvedCallTransitive: RmlRelation2<S, B> = RmlRelation2(
  name = "UnresolvedCallTransitive",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    B::class.createInstance().domainTypeName
  )
)
/**
 * A single function column, listed under summary and assigned early in the program, right after
 * recursiveCall.
 */
val firstPassProcessedFunction: RmlRelation1<M> = RmlRelation1(
  name = "FirstPassProcessedFunction",
  domains = listOf(
    M::class.createInstance().domainTypeName
  )
)
/**
 * Links a variable to a type (T), the same domain that unsafeType holds as its only column.
 */
val varType: RmlRelation2<V, T> = RmlRelation2(
  name = "VarType",
  domains = listOf(
    V::class.createInstance().domainTypeName,
    T::class.createInstance().domainTypeName
  )
)
/**
 * Same S and O columns as unresolvedCall; only the relation name tells the two apart.
 */
val returnStmt: RmlRelation2<S, O> = RmlRelation2(
  name = "ReturnStmt",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    O::class.createInstance().domainTypeName
  )
)
