package com.intellij.rml.dfa.relations

/**
 * The relations known between analyses: input tuples as given (the domain types are learnt from the first analysis that reads
 * them) and the outputs of the analyses run so far.
 */
class RelationsRepository {
  private val relations = LinkedHashMap<String, TupleRelation>()
  private val pending = LinkedHashMap<String, LinkedHashSet<List<String>>>()

  fun addTuple(relationName: String, attributes: List<String>) {
    val known = relations.remove(relationName)
    val tuples = pending.getOrPut(relationName) { LinkedHashSet() }
    known?.let { tuples.addAll(it.tuples) }
    tuples.add(attributes)
  }

  /** The relation [name]: empty if no tuple of it was given or computed. */
  fun getRelation(name: String): IRelation = relations[name] ?: TupleRelation(name, emptyList(), pending[name]?.toList() ?: emptyList())

  /** The tuples of [name] (none if unknown). */
  fun getTuples(name: String): List<List<String>> = getRelation(name).tuples

  fun setRelation(relation: TupleRelation) {
    pending.remove(relation.name)
    relations[relation.name] = relation
  }
}
