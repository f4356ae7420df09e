package com.intellij.rml.dfa.relations

import com.intellij.rml.dfa.bdd.Predicate
import com.intellij.rml.dfa.symtable.SymbolTable
import com.intellij.rml.dfa.ui.ThreadCallback

/** A relation held as its tuples (between the runs of analyses); [symbolTable] numbers their values. */
class TupleRelation(
  override val name: String,
  override val domainTypeNames: List<String>,
  override val tuples: List<List<String>>,
  private val symbolTable: SymbolTable? = null,
) : IRelation {
  override val numOfTuples: Long get() = tuples.size.toLong()

  override fun project(index: Int, value: Int, callback: ThreadCallback): IRelation =
    copy(domainTypeNames, tuples.filter { symbolTable?.getAttributeInt(domainTypeNames[index], it[index]) == value })

  override fun exists(domain: IRelation.Domain, callback: ThreadCallback): IRelation {
    val index = domains.indexOf(domain)
    return copy(domainTypeNames.filterIndexed { i, _ -> i != index }, tuples.map { t -> t.filterIndexed { i, _ -> i != index } }.distinct())
  }

  override fun disjoin(index: Int, callback: ThreadCallback): List<Pair<IRelation, IRelation>> =
    tuples.groupBy { it[index] }.map { (value, rows) ->
      callback.checkCancelled()
      Pair(copy(domainTypeNames.filterIndexed { i, _ -> i != index }, rows.map { t -> t.filterIndexed { i, _ -> i != index } }.distinct()),
           copy(listOf(domainTypeNames[index]), listOf(listOf(value))))
    }

  /** Each tuple's first value as a number, its bits the variables from the first domain's: true or false as they are set. */
  override fun generateCondition(): Predicate {
    val numbers = tuples.map { it.first().toLong() }
    val bits = numbers.maxOfOrNull { 64 - java.lang.Long.numberOfLeadingZeros(it) } ?: 0
    val firstVar = domains.firstOrNull()?.firstVar ?: 0
    return numbers.map { number ->
      (0 until bits).map<Int, Predicate> { Predicate.Var(firstVar + it, number and (1L shl it) == 0L) }.reduceOrNull { a, b -> Predicate.And(a, b) }
      ?: Predicate.ConstTrue
    }.reduceOrNull { a, b -> Predicate.Or(a, b) } ?: Predicate.ConstFalse
  }

  private fun copy(domainTypeNames: List<String>, tuples: List<List<String>>) = TupleRelation(name, domainTypeNames, tuples, symbolTable)
}
