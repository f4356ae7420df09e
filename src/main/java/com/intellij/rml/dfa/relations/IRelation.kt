package com.intellij.rml.dfa.relations

import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.bdd.Predicate
import com.intellij.rml.dfa.symtable.SymbolTable
import com.intellij.rml.dfa.ui.ThreadCallback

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

  /** An attribute of a relation: its domain type and the first of the (32) boolean variables its value is laid out on. */
  data class Domain(val type: String, val firstVar: Int)

  /**
   * By default attribute i takes variables 32 * i onwards, 32 per attribute whatever its domain's
   * width.
   */
  val domains: List<Domain> get() = domainTypeNames.mapIndexed { i, type -> Domain(type, 32 * i) }

  fun getDomain(index: Int): Domain = domains[index]

  /** The relation held as its tuples, the operations below work on. */
  fun toTupleRelation(): TupleRelation = TupleRelation(name, domainTypeNames, tuples)

  /** The tuples whose attribute [index] has the value numbered [value]. */
  fun project(index: Int, value: Int, callback: ThreadCallback): IRelation = toTupleRelation().project(index, value, callback)

  /** The relation without the attribute [domain]. */
  fun exists(domain: Domain, callback: ThreadCallback): IRelation = toTupleRelation().exists(domain, callback)

  /** For each value of attribute [index]: the tuples having it, without that attribute, and the value alone. */
  fun disjoin(index: Int, callback: ThreadCallback): List<Pair<IRelation, IRelation>> = toTupleRelation().disjoin(index, callback)

  /** The relation as a condition on the variables of its attributes. */
  fun generateCondition(): Predicate = toTupleRelation().generateCondition()
}
