/*
 * Builds one DomainTypeManager when the object is first used, from the DomainTypes and DomainInfo
 * tables. Every enum-keyed input is turned into name strings before it is passed on.
 */
package com.jetbrains.cidr.lang.dfa.input

import com.intellij.rml.dfa.api.rml.input.DomainInfo
import com.intellij.rml.dfa.api.rml.input.DomainTypes
import com.intellij.rml.dfa.domains.DomainTypeManager

internal object Domains {
  val domainTypeManager: DomainTypeManager

  /** Domains for which local domain lookup is used */
  private val domainsWithLocalLookup: Set<DomainTypes> = setOf(DomainTypes.Statement, DomainTypes.Context)

  /** Domains for which local+global domain lookup is used */
  private val domainsWithLocalAndGlobalLookup: Set<DomainTypes> = setOf()

  init {
    val domainTypeNames = DomainTypes.domainTypeNames
    val integerDomainTypeNames = DomainInfo.integerDomainTypeNames
    val contextName = DomainTypes.Context.name
    // Re-keys the bit-length map from DomainTypes values to their names, so it matches the other
    // name-based arguments.
    val fixedBitLength = DomainInfo.fixedBitLength.mapKeys { (domTypes, _) -> domTypes.name }
    val localNames = domainsWithLocalLookup.map { it -> it.name }.toSet()
    // The source set is empty, so this passes an empty set of names.
    val localAndGlobalNames = domainsWithLocalAndGlobalLookup.map { it -> it.name }.toSet()
    domainTypeManager = DomainTypeManager(
      domainTypeNames,
      integerDomainTypeNames,
      contextName,
      fixedBitLength,
      localNames,
      localAndGlobalNames 
    )
  }
}
