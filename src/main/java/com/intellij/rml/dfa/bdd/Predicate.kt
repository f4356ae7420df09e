package com.intellij.rml.dfa.bdd

/** A condition on boolean variables (numbered), as a relation's BDD reads. */
sealed class Predicate {
  /**
   * Holds for every assignment.
   */
  object ConstTrue : Predicate()

  /**
   * Holds for none.
   */
  object ConstFalse : Predicate()

  /**
   * Holds where both sides hold.
   */
  class And(val left: Predicate, val right: Predicate) : Predicate()

  /**
   * Holds where either side holds.
   */
  class Or(val left: Predicate, val right: Predicate) : Predicate()

  /** [thenBranch] where [variable] is true, else [elseBranch]. */
  class If(val variable: Int, val thenBranch: Predicate, val elseBranch: Predicate) : Predicate()

  /** [variable] is true (false if [negated]). */
  class Var(val variable: Int, val negated: Boolean) : Predicate()
}
