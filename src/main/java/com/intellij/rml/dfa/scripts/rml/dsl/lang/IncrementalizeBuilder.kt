/*
 * Collects the two blocks of an incrementalize statement from DSL lambdas. A later call to init or
 * loop builds a new block and replaces the earlier one, and a block never set stays empty. Only
 * the relations' names reach the built statement.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.lang

import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlIncrementalizeStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatementBlock

/** Builds an incrementalize statement: [init] runs once, then [loop] until [relations] stop changing. */
@RmlDslMarker
class IncrementalizeBuilder(private val relations: List<RmlRelation>) {
  private var initBlock = RmlStatementBlock(emptyList())
  private var loopBlock = RmlStatementBlock(emptyList())

  /**
   * Each call runs its lambda in a new StatementBlockBuilder, so statements from an earlier call
   * are dropped.
   */
  fun init(builder: StatementBlockBuilder.() -> Unit) {
    initBlock = StatementBlockBuilder().apply(builder).buildStatementBlock()
  }

  fun loop(builder: StatementBlockBuilder.() -> Unit) {
    loopBlock = StatementBlockBuilder().apply(builder).buildStatementBlock()
  }

  fun buildIncrementalizeStatement(): RmlIncrementalizeStatement =
    RmlIncrementalizeStatement(relations.map { it.name }, initBlock, loopBlock)
}
