package com.intellij.rml.dfa.relations

import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.symtable.SymbolTable

/** The current value of a relation while a program is evaluated. */
interface IRelation {
  val numOfTuples: Long

  val name: String

  /** The domain type names of the attributes. */
  val domainTypeNames: List<String>

  /** The tuples, as the values' text. */
  val tuples: List<List<String>>

  /** At most [limit] tuples, as attributes of [symbolTable]. */
  fun getAttributes(limit: Int, symbolTable: SymbolTable): Array<Array<Attribute?>> =
    tuples.take(limit).map { tuple -> tuple.map<String, Attribute?> { Attribute(it) }.toTypedArray() }.toTypedArray()
}
