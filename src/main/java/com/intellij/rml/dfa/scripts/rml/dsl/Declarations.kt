package com.intellij.rml.dfa.scripts.rml.dsl

import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration
import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder
import kotlin.properties.ReadOnlyProperty

/** A declaration block (`override val input by Declarations { +relation }`), built on first use. */
fun Declarations(builder: DeclarationBuilder.() -> Unit): ReadOnlyProperty<Any?, List<RmlRelationDeclaration>> {
  // The builder runs once, on first read; every later read returns the same list.
  val declarations by lazy { DeclarationBuilder().apply(builder).build() }
  return ReadOnlyProperty { _, _ -> declarations }
}
