package com.intellij.rml.dfa.relations

import com.intellij.rml.dfa.bdd.IBDD
import java.lang.ref.Cleaner

/**
 * One reference to a BDD node, given back to its manager when this object is collected (if the manager wants references given
 * back on garbage collection). Operations return new references.
 */
class Bdd private constructor(val node: IBDD) {
  /**
   * The operands keep their references; only the result is a new one this object owns.
   */
  infix fun and(other: Bdd): Bdd = own(node.and(other.node))

  infix fun or(other: Bdd): Bdd = own(node.or(other.node))

  /** this ∧ ¬other */
  infix fun diff(other: Bdd): Bdd = own(node.diff(other.node))

  operator fun not(): Bdd = own(node.not())

  fun exist(cube: Bdd): Bdd = own(node.exist(cube.node))

  fun replace(fromVars: IntArray, toVars: IntArray): Bdd = own(node.replace(fromVars, toVars))

  val isZero: Boolean get() = node.isZero

  /** Same set: nodes are unique in their manager. */
  override fun equals(other: Any?): Boolean = other is Bdd && other.node === node

  override fun hashCode(): Int = System.identityHashCode(node)

  /**
   * Holds the node and not the Bdd, so the Bdd can still become unreachable and be cleaned.
   */
  private class Release(private val node: IBDD) : Runnable {
    override fun run() = node.free()
  }

  companion object {
    private val cleaner: Cleaner = Cleaner.create()

    /** Takes over a reference the caller owns. */
    fun own(node: IBDD): Bdd = Bdd(node).also {
      // If the manager does not want this, the reference is not given back when the object is
      // collected.
      if (node.manager.decRefCountOnGC()) cleaner.register(it, Release(node))
    }
  }
}
