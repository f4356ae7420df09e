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
  // the attributes' domains as in the relation this one was cut from (an attribute keeps its variables when others are removed)
  private val keptDomains: List<IRelation.Domain>? = null,
) : IRelation {
  override val numOfTuples: Long get() = tuples.size.toLong()

  /**
   * Cut relations keep their attributes' original variables, so removing an attribute does not
   * shift the others.
   */
  override val domains: List<IRelation.Domain> get() = keptDomains ?: super.domains

  /** The tuples whose attribute [index] has the value numbered [value], without that attribute. */
  override fun project(index: Int, value: Int, callback: ThreadCallback): IRelation =
    without(index, tuples.filter { symbolTable?.getAttributeInt(domainTypeNames[index], it[index]) == value })

  override fun exists(domain: IRelation.Domain, callback: ThreadCallback): IRelation = without(domains.indexOf(domain), tuples)

  /** The tuples grouped by the values of attribute [index] that have the same other attributes: those, and the values alone. */
  override fun disjoin(index: Int, callback: ThreadCallback): List<Pair<IRelation, IRelation>> =
    tuples.groupBy { it[index] }.entries.groupBy({ (_, rows) -> without(index, rows).tuples.toSet() }, { it.key }).map { (_, values) ->
      callback.checkCancelled()
      // For example, tuples (a,x),(b,x),(c,y) at index 0 give {a,b} with {(x)} and {c} with {(y)}:
      // values whose other attributes match share one group.
      Pair(without(index, tuples.filter { it[index] in values }),
           TupleRelation(name, listOf(domainTypeNames[index]), values.map { listOf(it) }, symbolTable, listOf(domains[index])))
    }

  /**
   * Rows that become equal once the attribute is removed are kept once.
   */
  private fun without(index: Int, tuples: List<List<String>>) =
    TupleRelation(name, domainTypeNames.filterIndexed { i, _ -> i != index }, tuples.map { t -> t.filterIndexed { i, _ -> i != index } }.distinct(),
                  symbolTable, domains.filterIndexed { i, _ -> i != index })

  /**
   * The first attribute's values as a condition on their bits, the variables from the first domain's (bit i: variable firstVar + i),
   * decided bit by bit among the values the domain has, as its BDD reads.
   */
  override fun generateCondition(): Predicate {
    // Without a symbol table the value text is read as a number; text that is not a number throws.
    val numbers = tuples.map { t -> symbolTable?.getAttributeInt(domainTypeNames.first(), t.first())?.toLong() ?: t.first().toLong() }.toSet()
    val domain = domainTypeNames.firstOrNull()
    // The domain's known numbers plus the tuples' own. Patterns of no known value may go either
    // way.
    val known = (domain?.let { symbolTable?.getNumbers(it) } ?: emptyList()).map { it.toLong() }.toSet() + numbers
    val firstVar = domains.firstOrNull()?.firstVar ?: 0
    fun condition(values: Set<Long>, universe: Set<Long>, bit: Int): Predicate = when {
      // The bits are tested from bit 0 upward.
      values.isEmpty() -> Predicate.ConstFalse
      values == universe -> Predicate.ConstTrue
      else -> {
        val set = { v: Long -> v and (1L shl bit) != 0L }
        val (values1, values0) = values.partition(set).let { (a, b) -> a.toSet() to b.toSet() }
        val (universe1, universe0) = universe.partition(set).let { (a, b) -> a.toSet() to b.toSet() }
        val then = condition(values1, universe1, bit + 1)
        val otherwise = condition(values0, universe0, bit + 1)
        when {
          // If clearing this bit maps the values and the universe with it set exactly onto those
          // with it clear, the bit does not matter and is not tested. For example, values {0,1} in
          // universe {0,1,2,3} test only bit 1.
          values1.map { it xor (1L shl bit) }.toSet() == values0 && universe1.map { it xor (1L shl bit) }.toSet() == universe0 -> otherwise
          // A test whose branches are just true and false becomes a single variable.
          then == Predicate.ConstTrue && otherwise == Predicate.ConstFalse -> Predicate.Var(firstVar + bit, false)
          then == Predicate.ConstFalse && otherwise == Predicate.ConstTrue -> Predicate.Var(firstVar + bit, true)
          else -> Predicate.If(firstVar + bit, then, otherwise)
        }
      }
    }
    return condition(numbers, known, 0)
  }
}
