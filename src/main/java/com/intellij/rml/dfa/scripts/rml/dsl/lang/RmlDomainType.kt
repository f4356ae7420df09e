package com.intellij.rml.dfa.scripts.rml.dsl.lang

import com.intellij.rml.dfa.api.rml.input.DomainTypes

/** The kind of the elements of a domain. */
abstract class DomainElementType

/**
 * A value of the domain type [domainTypeName] as it appears in an RML expression: [argument] is the variable, constant or
 * `some` it stands for.
 */
abstract class RmlDomainType(val domainTypeName: String) {
  /**
   * Starts as Underscore, so a value made only by its constructor stands for `some`.
   */
  var argument: RelationArgument = Underscore()

  /**
   * valueOf throws IllegalArgumentException for an unknown name, and the class it gives must have
   * a no-argument constructor.
   */
  companion object {
    /** A new value of the domain type named [domainTypeName], standing for [argument]. */
    fun create(domainTypeName: String, argument: RelationArgument): RmlDomainType =
      DomainTypes.valueOf(domainTypeName).domainClass.java.getDeclaredConstructor().newInstance().also { it.argument = argument }
  }
}
