package com.intellij.rml.dfa.domains

/**
 * The domain types of an IDE's analyses: all names in bit-layout order, the integer ones, the context type, fixed bit lengths,
 * and the types whose values are looked up per function ([localNames]) or per function and globally ([localAndGlobalNames]).
 */
class DomainTypeManager(
  val domainTypeNames: List<String>,
  val integerDomainTypeNames: List<String>,
  val contextName: String,
  val fixedBitLength: Map<String, Int>,
  val localNames: Set<String>,
  val localAndGlobalNames: Set<String>,
)
