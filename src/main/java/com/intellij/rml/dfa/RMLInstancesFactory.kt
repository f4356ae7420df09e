package com.intellij.rml.dfa

import com.intellij.rml.dfa.api.rml.input.DomainInfo
import com.intellij.rml.dfa.api.rml.input.DomainTypes
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.rml.dfa.domains.DomainTypeManager
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification

/**
 * Creates the providers of an evaluation: each one gets the tuples added to this factory and its parents (global tuples,
 * summaries of callees) and its own, and runs the analyses of [description] on them. [P] names what a provider is for.
 */
class RMLInstancesFactory<P>(
  private val parent: RMLInstancesFactory<P>?,
  val description: List<DfaAnalysisSpecification>,
  private val uiInstancesProvider: ((String, RMLInstancesProvider) -> Unit)?,
) {
  /**
   * Only this factory's own tuples; its parents keep theirs.
   */
  private val tuples = ArrayList<DFATuple>()

  fun addTuples(tuples: Collection<DFATuple>) {
    this.tuples.addAll(tuples)
  }

  /**
   * Parents' tuples come first and are read again on each access. Tuples added to a parent later
   * still reach providers created after.
   */
  val allTuples: List<DFATuple> get() = (parent?.allTuples ?: emptyList()) + tuples

  /** A provider of [allTuples] and [tuples]; the analyses are run on it unless [run] is false. */
  fun create(key: P, tuples: Collection<DFATuple>, cancellation: Cancellation, options: RMLOptions, run: Boolean = true): RMLInstancesProvider {
    // Every provider shares the companion's domain types.
    val provider = RMLInstancesProvider(options, domainTypeManager = domainTypeManager)
    (allTuples + tuples).forEach { provider.addTuple(it) }
    // With run false the provider holds only its inputs, for the caller to run.
    if (run) provider.run(description, cancellation)
    // Reported even when not run, under key.toString().
    uiInstancesProvider?.invoke(key.toString(), provider)
    return provider
  }

  companion object {
    /** The library's domain types, known to every analysis. */
    val domainTypeManager = DomainTypeManager(DomainTypes.domainTypeNames, DomainInfo.integerDomainTypeNames, DomainTypes.Context.name,
                                              DomainInfo.fixedBitLength.mapKeys { it.key.name }, emptySet(), emptySet())
  }
}
