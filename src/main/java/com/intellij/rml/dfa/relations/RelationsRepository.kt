package com.intellij.rml.dfa.relations

import com.intellij.rml.dfa.symtable.SymbolTable

/**
 * The relations known between analyses: input tuples as given (the domain types are learnt from the first analysis that reads
 * them) and the outputs of the analyses run so far.
 */
class RelationsRepository(private val symbolTable: SymbolTable? = null) {
  private val relations = LinkedHashMap<String, TupleRelation>()
  private val pending = LinkedHashMap<String, LinkedHashSet<List<String>>>()
  private val domainTypeNames = HashMap<String, List<String>>()

  /** The domain types of the input relation [relationName]'s attributes, as a relation that reads it declares them. */
  fun learnDomainTypes(relationName: String, domainTypeNames: List<String>) {
    // The first declaration is kept; later ones for the same relation are ignored.
    this.domainTypeNames.putIfAbsent(relationName, domainTypeNames)
  }

  fun addTuple(relationName: String, attributes: List<String>) {
    // A tuple added to a relation already set moves that relation's tuples back into pending. The
    // set drops duplicates and keeps order.
    val known = relations.remove(relationName)
    val tuples = pending.getOrPut(relationName) { LinkedHashSet() }
    known?.let { tuples.addAll(it.tuples) }
    tuples.add(attributes)
  }

  /** The relation [name]: empty if no tuple of it was given or computed. */
  fun getRelation(name: String): IRelation = relations[name] ?: TupleRelation(name, domainTypeNames[name] ?: emptyList(), pending[name]?.toList() ?: emptyList(), symbolTable)

  /** The tuples of [name] (none if unknown). */
  fun getTuples(name: String): List<List<String>> = getRelation(name).tuples

  fun setRelation(relation: TupleRelation) {
    // Tuples added before this call are dropped.
    pending.remove(relation.name)
    relations[relation.name] = relation
  }
}
