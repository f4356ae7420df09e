package com.intellij.rml.dfa.scripts.rml.dsl.lang

/** Gives the attribute variables of one statement names that differ from each other. */
interface NameGenerator {
  fun generate(): String

  fun insert(name: String)
}

/** A new value of the domain type [domainTypeName] standing for a new attribute variable, and that variable. */
fun createArgumentInstance(domainTypeName: String, varNameGen: NameGenerator): Pair<RmlDomainType, AttributeVar> {
  val attrVar = AttributeVar(varNameGen.generate())
  // The name is recorded right away so that the next generate returns a different one. Calling
  // generate alone reserves nothing.
  varNameGen.insert(attrVar.name)
  return RmlDomainType.create(domainTypeName, attrVar) to attrVar
}

fun Boolean.toInt(): Int = if (this) 1 else 0

@DslMarker
annotation class RmlDslMarker
