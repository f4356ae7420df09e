package com.intellij.rml.dfa.scripts.rml.dsl.ast

/** An analysis as the translator takes it: its declarations, options and statements. */
class RmlProgram(
  val inputDeclarations: List<RmlRelationDeclaration>,
  val outputDeclarations: List<RmlRelationDeclaration>,
  val tempDeclarations: List<RmlRelationDeclaration>,
  val options: List<RmlOption>,
  val body: RmlStatementBlock,
)

/**
 * An option of a program and the value it has when nothing sets it.
 */
class RmlOption(val name: String, val defaultValue: Int, val type: Type) {
  enum class Type { INT, BOOLEAN }
}
