package com.intellij.rml.dfa.api.rml.input

/** Domain types whose values are numbers (compared as numbers), and domain types of a fixed bit length. */
object DomainInfo {
  val integerDomainTypeNames: List<String> = listOf(DomainTypes.Integer.name, DomainTypes.BigInteger.name)

  /**
   * Only Boolean has a fixed width here, one bit for its two values.
   */
  val fixedBitLength: Map<DomainTypes, Int> = mapOf(DomainTypes.Boolean to 1)
}
