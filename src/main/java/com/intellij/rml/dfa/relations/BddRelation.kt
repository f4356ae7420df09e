package com.intellij.rml.dfa.relations

/** A relation held as a BDD over the canonical blocks of its attributes in [space]. */
class BddRelation(override val name: String, override val domainTypeNames: List<String>, val bdd: Bdd, val space: BddSpace) :
  IRelation {
  /**
   * Computed once. The space must have enough blocks of each domain type for this signature, or
   * block() throws.
   */
  val blocks: List<BddSpace.Block> = space.canonicalBlocks(domainTypeNames)

  override val numOfTuples: Long get() = space.count(bdd, blocks)

  /** The tuples as value numbers, in ascending order. */
  val numberTuples: List<IntArray> get() = space.tuples(bdd, blocks)

  /**
   * Number j of each tuple is decoded in domain type j.
   */
  override val tuples: List<List<String>>
    get() = numberTuples.map { tuple -> tuple.mapIndexed { i, n -> space.symbolTable.getValue(domainTypeNames[i], n) } }

  override fun toTupleRelation(): TupleRelation = TupleRelation(name, domainTypeNames, tuples, space.symbolTable)
}
