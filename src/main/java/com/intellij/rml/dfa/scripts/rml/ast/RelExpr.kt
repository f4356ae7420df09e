package com.intellij.rml.dfa.scripts.rml.ast

import com.intellij.rml.dfa.domains.DomainType
import com.intellij.rml.dfa.relations.IRelation
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.parser.Context

/** A relation-valued expression of a translated program: a relation over its [freeVars] (name to domain type, in order). */
abstract class RelExpr(val context: Context) {
  abstract val freeVars: Map<String, DomainType>

  /**
   * The subexpressions that collectVars also walks; leaves keep this empty default.
   */
  protected open val children: List<RelExpr> get() = emptyList()

  /** Every variable of the expression, free or bound, with its domain type. */
  open fun collectVars(into: MutableMap<String, DomainType>) {
    into.putAll(freeVars)
    children.forEach { it.collectVars(into) }
  }
}

/**
 * The first expression to name a variable fixes its position; a later one with the same name
 * replaces its domain type but keeps that position.
 */
private fun union(vararg exprs: RelExpr): Map<String, DomainType> = LinkedHashMap<String, DomainType>().apply { exprs.forEach { putAll(it.freeVars) } }

/** The current value of [relationName], its attributes named [argumentVars] (distinct). */
class RelExprVar(val relationName: String, val argumentVars: Array<String>, context: Context) : RelExpr(context) {
  /**
   * Looked up once, when the node is built, so the relation has to be declared by then.
   */
  val domainTypes: List<DomainType> = context.variablesManager.getRelation(relationName).toList()

  override val freeVars: Map<String, DomainType> = LinkedHashMap<String, DomainType>().apply {
    // Each name takes the domain type at its own index, so there can be no more names than the
    // relation has attributes. A repeated name would keep only its last type.
    argumentVars.forEachIndexed { i, v -> put(v, domainTypes[i]) }
  }
}

/** An argument of an atom or a comparison. */
sealed class Operand {
  class Var(val name: String) : Operand()

  class Const(val value: String) : Operand()

  /** Any value (`some`) */
  object Any : Operand()

  /** The number [function] gives for the current value of [relationName]. */
  class Function(val relationName: String, val function: (IRelation) -> Int) : Operand()
}

/** The relation [relationName] applied to [arguments]: constants select, `some` projects out, a repeated variable equates. */
class RelExprAtom(val relationName: String, val arguments: List<Operand>, val domainTypes: List<DomainType>, context: Context) :
  RelExpr(context) {
  override val freeVars: Map<String, DomainType> = LinkedHashMap<String, DomainType>().apply {
    // Only variables are free, and constants, `some` and functions add none. A repeated variable
    // is kept once, at its first position.
    arguments.forEachIndexed { i, a -> if (a is Operand.Var) put(a.name, domainTypes[i]) }
  }
}

/** [left] op [right] over the union of their variables, [op] one of [UNION], [JOIN], [IMPLIES], [SUBTRACT]. */
class RelExprBinary(val op: Int, val left: RelExpr, val right: RelExpr, context: Context, val sourceInfo: String?) : RelExpr(context) {
  override val freeVars: Map<String, DomainType> = union(left, right)

  override val children: List<RelExpr> get() = listOf(left, right)

  companion object {
    const val UNION = 0
    const val JOIN = 1
    const val IMPLIES = 2
    const val SUBTRACT = 3
  }
}

/** The complement of [expr] within the values of its variables' domain types. */
class RelExprNot(val expr: RelExpr, context: Context) : RelExpr(context) {
  /**
   * A getter, so it always follows the current free variables of expr.
   */
  override val freeVars: Map<String, DomainType> get() = expr.freeVars

  override val children: List<RelExpr> get() = listOf(expr)
}

/** ∃ [vars] [body] or, if [forAll], ∀ [vars] [body]. */
class RelExprQuantify(val forAll: Boolean, val vars: Map<String, DomainType>, val body: RelExpr, context: Context) : RelExpr(context) {
  /**
   * The remaining variables keep the body's order; a quantified name the body lacks is simply
   * absent.
   */
  override val freeVars: Map<String, DomainType> = body.freeVars.filterKeys { it !in vars }

  override val children: List<RelExpr> get() = listOf(body)

  /**
   * Bound variables are gathered too, so RmlEvaluator gives each of them a block of its own, even
   * one the body never uses.
   */
  override fun collectVars(into: MutableMap<String, DomainType>) {
    into.putAll(vars)
    super.collectVars(into)
  }
}

/** [left] [op] [right], values of [domainType] (numbers for integer domain types; null if both sides are constants). */
class RelExprCompare(val left: Operand, val right: Operand, val op: AttributeBinOp, val domainType: DomainType?, context: Context) :
  RelExpr(context) {
  override val freeVars: Map<String, DomainType> = LinkedHashMap<String, DomainType>().apply {
    // This fails on a variable side when domainType is null, so null is only valid when both sides
    // are constants.
    listOf(left, right).forEach { if (it is Operand.Var) put(it.name, domainType!!) }
  }
}

/** Every combination of the values of [vars] if [value], else none. */
class RelExprConst(val value: Boolean, val vars: Map<String, DomainType>, context: Context) : RelExpr(context) {
  override val freeVars: Map<String, DomainType> get() = vars
}

/** ([condition] ∧ [trueExpr]) ∨ (¬[condition] ∧ [falseExpr]) over the variables of all three. */
class RelExprIf(val condition: RelExpr, val trueExpr: RelExpr, val falseExpr: RelExpr, context: Context) : RelExpr(context) {
  override val freeVars: Map<String, DomainType> = union(condition, trueExpr, falseExpr)

  override val children: List<RelExpr> get() = listOf(condition, trueExpr, falseExpr)
}

/** [trueExpr] if the boolean [condition] is not 0, else [falseExpr]; over the variables of both. */
class RelExprBoolIf(val condition: Expr, val trueExpr: RelExpr, val falseExpr: RelExpr, context: Context) : RelExpr(context) {
  override val freeVars: Map<String, DomainType> = union(trueExpr, falseExpr)

  override val children: List<RelExpr> get() = listOf(trueExpr, falseExpr)
}

/**
 * The tuples of [expr], each with a number [orderVar] (of the integer domain type [orderType]) from 0 until [maxOrder]:
 * the tuples in ascending order of their values' numbers (variables in [freeVars] order) take the smallest numbers not
 * already taken, [relationNames] holding what was numbered before: each of their tuples has taken one of the first numbers.
 * Tuples left without a number are dropped.
 */
class RelExprOrder(
  val expr: RelExpr,
  val orderVar: String,
  val orderType: DomainType,
  val maxOrder: Int,
  val relationNames: List<String>,
  context: Context,
) : RelExpr(context) {
  /**
   * orderVar comes last, unless expr already has it; then it keeps its place and takes orderType.
   */
  override val freeVars: Map<String, DomainType> = LinkedHashMap(expr.freeVars).apply { put(orderVar, orderType) }

  override val children: List<RelExpr> get() = listOf(expr)
}
