package com.intellij.rml.dfa.scripts.rml.dsl.ast

import com.intellij.rml.dfa.scripts.rml.dsl.lang.RelationArgument

/**
 * An expression of the RML DSL: a relation over the attribute variables that occur free in it.
 */
sealed class RmlRelationExpression

/** A relation applied to arguments: variables, constants or `some` (any value). */
class RmlAtomicExpr(val relationName: String, val arguments: List<RelationArgument>) : RmlRelationExpression()

/** Every combination of the arguments' values ([value] true) or none ([value] false). */
class RmlAtomicConstExpr(val value: Boolean, val arguments: List<RelationArgument>) : RmlRelationExpression()

class RmlBinaryExpr(val left: RmlRelationExpression, val right: RmlRelationExpression, val op: RelationBinOp) : RmlRelationExpression() {
  /**
   * IMPLICATE is left → right.
   */
  enum class RelationBinOp { AND, OR, IMPLICATE }
}

class RmlUnaryExpr(val expr: RmlRelationExpression, val op: RelationUnaryOp) : RmlRelationExpression() {
  enum class RelationUnaryOp { NOT }
}

class RmlQuantifyExpr(val type: QuantifierType, val variables: List<Quantifier>, val body: RmlRelationExpression) : RmlRelationExpression() {
  enum class QuantifierType { EXIST, FORALL }

  /**
   * A bound variable and the name of its domain type.
   */
  class Quantifier(val name: String, val domainTypeName: String)
}

/**
 * Compares two arguments with eqOp.
 */
class RmlVariableComparisonExpr(val left: RelationArgument, val right: RelationArgument, val eqOp: AttributeBinOp) : RmlRelationExpression() {
  /** The comparison, or its negation when [negated]. */
  constructor(left: RelationArgument, right: RelationArgument, eqOp: AttributeBinOp, negated: Boolean) :
    this(left, right, if (negated) eqOp.reverse() else eqOp)
}

class RmlIfExpr(val condition: RmlCondition, val trueBranch: RmlRelationExpression, val falseBranch: RmlRelationExpression) : RmlRelationExpression()

class RmlWhenExpr(val branches: List<Pair<RmlCondition, RmlRelationExpression>>, val defaultExpr: RmlRelationExpression) : RmlRelationExpression()

/** [expr], evaluated whole in each step of an incrementalized loop rather than from the last step's changes. */
class RmlDisableSemiNaiveExpr(val expr: RmlRelationExpression) : RmlRelationExpression()

/**
 * [expr] with each of its tuples numbered by [orderVar] (0 until [maxOrder]) in a fixed order; the numbers already taken by
 * the tuples of [relationNames], one each, are not given again.
 */
class RmlOrderExpr(val expr: RmlRelationExpression, val orderVar: RelationArgument, val maxOrder: Int,
                   val relationNames: List<String>) : RmlRelationExpression()

/**
 * The condition of an If: either on boolean variables and options, or a relation over attribute
 * variables.
 */
sealed class RmlCondition {
  class BooleanCondition(val expr: RmlBooleanExpression) : RmlCondition()

  class RelationCondition(val expr: RmlRelationExpression) : RmlCondition()
}

/** A condition on the program's boolean variables and options. */
sealed class RmlBooleanExpression

class RmlBooleanVar(val name: String) : RmlBooleanExpression()
