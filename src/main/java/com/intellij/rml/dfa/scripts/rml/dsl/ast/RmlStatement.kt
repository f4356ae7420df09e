/*
 * RML DSL statements as the builders produce them; the translator takes them through
 * RmlProgram.body. A block holds its statements in order, and conditions are boolean expressions
 * over the program's variables and options.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.ast

sealed class RmlStatement

class RmlStatementBlock(val statements: List<RmlStatement>)

class RmlAssignStatement(
  val relationName: String,
  val argumentNames: List<String>,
  val expression: RmlRelationExpression,
  val operationType: OperationType,
) : RmlStatement() {
  /**
   * How the expression's result is combined with the relation: replacing it, uniting with it or
   * subtracting from it.
   */
  enum class OperationType { ASSIGN, UNITE, SUBTRACT }
}

/** Runs [initBlock], then [loopBlock] until none of [relationNames] changes. */
class RmlIncrementalizeStatement(val relationNames: List<String>, val initBlock: RmlStatementBlock, val loopBlock: RmlStatementBlock) :
  RmlStatement()

/**
 * falseBody is a var and can be set after construction; it stays null when the statement has no
 * else.
 */
class RmlIfStatement(val condition: RmlBooleanExpression, val trueBody: RmlStatementBlock, var falseBody: RmlStatementBlock? = null) :
  RmlStatement()

class RmlBooleanVarAssignStatement(val booleanVar: String, val value: Boolean) : RmlStatement()

/**
 * end is optional and defaults to null.
 */
class RmlPrintStatement(val args: List<PrintArgument>, val end: String? = null) : RmlStatement() {
  sealed class PrintArgument {
    class RelationArgument(val name: String) : PrintArgument()

    class StringArgument(val value: String) : PrintArgument()
  }
}
