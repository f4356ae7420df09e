/*
 * Enumerates every ordering of six domain types and, for each one, builds the full domain type
 * name list with those six slots reassigned. traversePermutations drives the loop by backtracking
 * over one shared IntArray, and getAllDomainTypes turns each array into the remapped list. main
 * stores that list in an options map under the DomainTypes class key and prints the ordering.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.api.rml.input.DomainTypes
import com.intellij.rml.dfa.scripts.ScriptManager
import com.intellij.rml.dfa.summaries.DFAInternalException
import com.intellij.rml.dfa.ui.Messages

// All domain type names in declaration order; the used ones are replaced in turn by the types perm picks.
fun getAllDomainTypes(usedDomTypes: List<String>, perm: IntArray): List<String> {
  var cnt = 0
  return DomainTypes.values().map { it.name }.map { item ->
    if (usedDomTypes.indexOf(item) != -1) {
      // With usedDomTypes [Integer, Variable] and perm [1, 0], the Integer slot becomes Variable
      // and the Variable slot becomes Integer.
      usedDomTypes[perm[cnt++]]
    }
    else
      item
  }
}

/**
 * Writes each unused index into perm[index] and recurses, so the consumer receives the same
 * mutated array once per permutation.
 */
fun traversePermutations(perm: IntArray, set: MutableSet<Int>, index: Int, consumer: (IntArray) -> Unit) {
  if (index < perm.size) {
    perm.indices.filter { !set.contains(it) }.forEach {
      perm[index] = it
      set.add(it)
      traversePermutations(perm, set, index + 1, consumer)
      // Removing the index again lets sibling branches reuse it.
      set.remove(it)
    }
  }
  else
    consumer(perm)
}

fun main() {
  val options = HashMap<Any, Any>()
  options.put("GlobalMode", 1)
  Messages.init(RMLInstancesProvider::class.java.getResource("strings.properties"))
  val typess = arrayOf(
    DomainTypes.Integer, DomainTypes.BigInteger,
    DomainTypes.Variable,
    DomainTypes.Context,
    DomainTypes.Object,
    DomainTypes.Constant
  )
  val usedDomTypes = typess.toList().map { it.name }
  // Six types give 720 permutations.
  traversePermutations(IntArray(usedDomTypes.size), LinkedHashSet(), 0) { perm ->
    options.put(DomainTypes::class.java, getAllDomainTypes(usedDomTypes, perm))
    // Prints the chosen types in perm order.
    val s = perm.joinToString { usedDomTypes[it] }
    println(s)
    try {
      OCDFAInspectionRunner::class.java.getResource("profile-sample-osrm.txt").path
      val o = options.get(ScriptManager.KEY_SCRIPT_TIME)
      println(o)
    }
    catch (e: DFAInternalException) {
      println(e.message)
    }
    println()
  }
}
