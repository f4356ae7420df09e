package com.intellij.rml.dfa.scripts.rml.dsl

import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatementBlock
import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder
import kotlin.properties.ReadOnlyProperty

/** A program block (`val update by Program { assign(relation) { ... } }`), built on first use. */
fun Program(builder: StatementBlockBuilder.() -> Unit): ReadOnlyProperty<Any?, RmlStatementBlock> {
  // The builder runs once, on first read; every later read returns the same block.
  val block by lazy { StatementBlockBuilder().apply(builder).buildStatementBlock() }
  return ReadOnlyProperty { _, _ -> block }
}
