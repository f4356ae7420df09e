package com.intellij.rml.dfa.scripts.rml.ast

import com.intellij.rml.dfa.scripts.rml.parser.Context

/** A statement of a translated program. */
abstract class Stmt(val context: Context)

/**
 * Its statements run in order.
 */
class StmtBlock(val statements: List<Stmt>, context: Context) : Stmt(context)

/**
 * Relation [relationName] := [expr], whose free variables are [argumentVars] (the relation's attributes in order).
 * [sourceInfo] describes the statement's origin for messages, if known.
 */
class StmtRelAssign(
  val relationName: String,
  val argumentVars: Array<String>,
  val expr: RelExpr,
  context: Context,
  val sourceInfo: String?,
) : Stmt(context)

/** Runs [initStmt], then [loopStmt] until none of [relationNames] changes. */
class StmtIncrementalize(
  val relationNames: List<String>,
  val initStmt: Stmt,
  val loopStmt: Stmt,
  context: Context,
  val sourceInfo: String?,
) : Stmt(context)

/** Runs [trueStmt] if [condition] is not 0, else [falseStmt]. */
class StmtIf(val condition: Expr, val trueStmt: Stmt, val falseStmt: Stmt?, context: Context) : Stmt(context)

/** Sets the boolean variable [varName]. */
class StmtAssign(val varName: String, val expr: Expr, context: Context) : Stmt(context)

/** Prints [printValues]: a relation's tuples where [printTypes] is [RELATION], the text where it is [STRING]. */
class StmtPrint(val printTypes: List<Int>, val printValues: List<String>, context: Context) : Stmt(context) {
  companion object {
    /**
     * Any other tag prints its value as text, just like STRING.
     */
    const val RELATION = 1
    const val STRING = 2
  }
}
