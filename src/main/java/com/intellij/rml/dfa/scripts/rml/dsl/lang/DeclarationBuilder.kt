package com.intellij.rml.dfa.scripts.rml.dsl.lang

import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration

/** Collects the relations of an input, output, summary or temp block: `+relation`, `+super.input`. */
@RmlDslMarker
class DeclarationBuilder {
  /**
   * A declaration equal to one already added is dropped, and the order of first addition is kept.
   */
  private val declarations = LinkedHashSet<RmlRelationDeclaration>()

  operator fun RmlRelation.unaryPlus() {
    declarations.add(declaration)
  }

  operator fun List<RmlRelationDeclaration>.unaryPlus() {
    declarations.addAll(this)
  }

  @JvmName("unaryPlusOf")
  fun unaryPlus(relation: RmlRelation) = relation.unaryPlus()

  fun build(): List<RmlRelationDeclaration> = declarations.toList()
}
