package com.intellij.rml.dfa.relations

/** A relation held as its tuples (between the runs of analyses). */
class TupleRelation(override val name: String, override val domainTypeNames: List<String>, override val tuples: List<List<String>>) :
  IRelation {
  override val numOfTuples: Long get() = tuples.size.toLong()
}
